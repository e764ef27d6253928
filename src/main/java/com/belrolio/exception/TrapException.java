/*
 * Checked exception that carries a message and a cause.
 */
package com.belrolio.exception;

public class TrapException extends Exception {
	public TrapException(String errorMessage, Throwable err) {
	    super(errorMessage, err);
	}
}
