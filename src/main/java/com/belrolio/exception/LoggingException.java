/*
 * Writes an exception's full stack trace to log4j loggers at error level, optionally prefixed by a
 * message and mirrored to a second logger. All overloads share one CharArrayWriter buffer, so they
 * are synchronized and reset it after each message.
 */
package com.belrolio.exception;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class LoggingException {
	
	private static final CharArrayWriter cw = new CharArrayWriter();
	
	public static synchronized void log(Exception e, Logger logger) {
		PrintWriter w = new PrintWriter(cw);
		e.printStackTrace(w);
		w.close();
		logger.error("LoggingException :"+ cw.toString());
		cw.reset();
	}
	
	public static synchronized void log(Exception e, Logger logger, String message) {
		PrintWriter w = new PrintWriter(cw);
		e.printStackTrace(w);
		w.close();
		logger.error(message + cw.toString());
		cw.reset();
	}
	
	public static synchronized void log(Exception e, Logger errorLogger, Logger debugLogger) {
		PrintWriter w = new PrintWriter(cw);
		e.printStackTrace(w);
		w.close();
		errorLogger.error("LoggingException :"+ cw.toString());
		// fillInStackTrace replaces the exception's recorded trace with the current one and
		// returns the exception, so the debug logger gets only its class and message; the full
		// trace was captured before this call.
		debugLogger.error("LoggingException :"+ e.fillInStackTrace());
		cw.reset();
	}
	
	public static synchronized void log(Exception e, Logger errorLogger, Logger debugLogger, String message) {
		PrintWriter w = new PrintWriter(cw);
		e.printStackTrace(w);
		
		w.close();
		errorLogger.error(message + cw.toString());
		debugLogger.error(message + e.fillInStackTrace());
		cw.reset();
	}
}
