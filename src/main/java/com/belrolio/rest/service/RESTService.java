/*
 * Declares an empty class with no fields or methods.
 */
package com.belrolio.rest.service;

public class RESTService {

}
