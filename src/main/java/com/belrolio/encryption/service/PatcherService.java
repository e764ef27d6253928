/*
 * Checks a license id and, once a target process has been recorded, force-kills that Windows
 * process and exits the JVM when the check fails. getProccess validates the id through
 * patcherValidity, passes the stored pid to stopProccess, and on its first run records the pid of
 * the first process whose command line contains the target. The static isRun and pid are shared
 * across calls. Because stopProccess acts only once isRun is set, a failed check on the very first
 * call does nothing, and only a later call stops the process.
 */
package com.belrolio.encryption.service;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.jutils.jprocesses.JProcesses;
import org.jutils.jprocesses.model.ProcessInfo;

public class PatcherService {

	private static boolean isRun = false;
	private static String pid;

	/**
	 * Trial length in months; patcherValidity rejects an elapsed time longer than this.
	 */
	protected static int maxmonth = 3;
	
	/**
	 * Runs taskkill with /F on the given pid, reads its standard output into a list of
	 * newline-split lines, then exits the JVM with status 0; nothing happens while isRun is false.
	 */
	private static void stopProccess(String id) {
		if (isRun) {
			String outStr = "";
			String task = "taskkill /pid " + id + " /F ";
			ArrayList<String> processOutList = new ArrayList<String>();

			int i = -1;
			Process p = null;

			try {
				p = Runtime.getRuntime().exec(task);
			} catch (IOException e1) {

				e1.printStackTrace();
			}

			InputStream in = p.getInputStream();

			try {
				while ((i = in.read()) != -1) {
					
					if ((char) i == '\n') {
						
						processOutList.add(outStr);
						outStr = "";
					} else
						outStr += (char) i;
				}
			} catch (IOException e) {

				e.printStackTrace();
			}

			System.exit(0);
		}
	}

	public static void getProccess(String assemblyID, String target) {
		if(!patcherValidity(assemblyID)) {
			stopProccess(pid);
		}
		
		if (!isRun) {
			List<ProcessInfo> processesList = JProcesses.getProcessList();
			// remember the first process whose command line contains the target
			for (final ProcessInfo processInfo : processesList) {
				if (processInfo.getCommand().contains(target)) {
					pid = processInfo.getPid();
					break;
				}
			}
			isRun = true;

		}
		
		isRun = true;

	}
	
	
	/**
	 * Decrypts the id with EncryptService and splits the result on '|'. A null result, or any
	 * count of parts other than exactly two, is invalid. Only a second part of 'trial' is checked
	 * further; any other value stays valid.
	 */
	protected static boolean patcherValidity(String assemblyID) {
		boolean valid = true;
		
		String decryptedString = EncryptService.decrypt(assemblyID);
		if(decryptedString == null) {
			valid = false;
		}
		else {
			String[] list = decryptedString.split("\\|");
			
			if (list.length == 2) {

				if (list[1].equals("trial")) {
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Strict parsing turns an impossible date such as month 13 into a
					// ParseException, which makes the id invalid.
					sdf.setLenient(false);
					try {
						Date in = sdf.parse(list[0]);
						Date out = new Date();

						// A start that is not strictly before now is invalid.
						if (in.compareTo(out) < 0) {
							
							System.out.println("valid");
							Interval interval = new Interval(in.getTime(), out.getTime());
							// The elapsed time is split into years, months and days. With maxmonth
							// 3, an elapsed 3 months 0 days or 2 months 30 days stays valid, while
							// 3 months 1 day, 4 months or any full year is rejected below.
							Period period = interval.toPeriod().normalizedStandard(PeriodType.yearMonthDay());
							PeriodFormatter formatter = new PeriodFormatterBuilder()
							    .appendYears().appendSuffix(" year ", " years ")
							    .appendSeparator(" and ")
							    .appendMonths().appendSuffix(" month ", " months ")
							    .appendSeparator(" and ")
							    .appendDays().appendSuffix(" day ", " days ")
							    .toFormatter();
							
							// trial expires once more than maxmonth months have passed
							if(period.getYears() > 0 || period.getMonths() > maxmonth
									|| (period.getMonths() >= maxmonth && period.getDays() >= 1)) {
								valid = false;
							}
						} else {
							valid = false;
						}

					} catch (ParseException e1) {
						valid = false;
					}
				}

			}
			else {
				valid = false;
			}
			
		}
		return valid;
	}
}
