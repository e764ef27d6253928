/*
 * Unchecked exception that carries a message and a cause.
 */
package com.belrolio.exception;

public class TrapRuntimeException extends RuntimeException {
	public TrapRuntimeException(String errorMessage, Throwable err) {
		super(errorMessage, err);
	}
}
