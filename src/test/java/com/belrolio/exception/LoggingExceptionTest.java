/*
 * Checks the text LoggingException.log writes. With one logger it writes a prefix, the exception
 * and its stack trace. With an error and a debug logger the error logger gets that full text and
 * the debug logger gets only the prefix and the exception line. capture attaches an appender that
 * collects rendered messages in order. A caller's prefix replaces the default "LoggingException
 * :".
 */
package com.belrolio.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class LoggingExceptionTest {

	/**
	 * Turning additivity off keeps events away from parent appenders, so the returned list holds
	 * only what this logger received. requiresLayout is false because append reads the rendered
	 * message directly.
	 */
	private static List<String> capture(Logger logger) {
		List<String> messages = new ArrayList<>();
		logger.setAdditivity(false);
		logger.addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		return messages;
	}

	@Test
	void logsTheTraceToOneLogger() {
		Logger logger = Logger.getLogger("one");
		List<String> messages = capture(logger);

		LoggingException.log(new IllegalStateException("first"), logger);
		LoggingException.log(new IllegalArgumentException("second"), logger, "context: ");

		// The message starts with the default prefix and the exception's toString, and the trace
		// lines name this test class.
		assertTrue(messages.get(0).startsWith("LoggingException :java.lang.IllegalStateException: first"));
		assertTrue(messages.get(0).contains("at " + getClass().getName()));
		assertTrue(messages.get(1).startsWith("context: java.lang.IllegalArgumentException: second"));
		assertTrue(messages.get(1).contains("at " + getClass().getName()));
		// The second message lacks "first", so each call logs only its own exception and nothing
		// builds up between calls.
		assertFalse(messages.get(1).contains("first"));
	}

	@Test
	void logsTheTraceToTheErrorLoggerAndTheExceptionToTheDebugLogger() {
		Logger errorLogger = Logger.getLogger("error");
		Logger debugLogger = Logger.getLogger("debug");
		List<String> errors = capture(errorLogger);
		List<String> debugs = capture(debugLogger);

		LoggingException.log(new IllegalStateException("first"), errorLogger, debugLogger);
		LoggingException.log(new IllegalArgumentException("second"), errorLogger, debugLogger, "context: ");

		assertTrue(errors.get(0).startsWith("LoggingException :java.lang.IllegalStateException: first"));
		assertTrue(errors.get(0).contains("at " + getClass().getName()));
		// The debug logger gets exactly the prefix and the exception's toString, with no trace
		// lines.
		assertEquals("LoggingException :java.lang.IllegalStateException: first", debugs.get(0));
		assertTrue(errors.get(1).startsWith("context: java.lang.IllegalArgumentException: second"));
		assertFalse(errors.get(1).contains("first"));
		assertEquals("context: java.lang.IllegalArgumentException: second", debugs.get(1));
	}
}
