/*
 * Entity subclass of BaseEntity carrying one public static string field.
 */
package com.belrolio.encryption.entity;

import com.belrolio.encryption.entity.base.BaseEntity;

public class Encrypt extends BaseEntity {
	
	public static  String xxx= "SSSS";

}
