/*
 * Gives Spring Data CRUD access to InternalUser entities keyed by Long, with no added query
 * methods.
 */
package com.belrolio.sqlite.repositories;

import com.belrolio.sqlite.models.InternalUser;

import org.springframework.data.repository.CrudRepository;

public interface InternalUserRepository extends CrudRepository<InternalUser, Long> {

}
