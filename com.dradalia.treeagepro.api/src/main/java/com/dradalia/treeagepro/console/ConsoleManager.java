/*
 * Keeps one shared set of three output consoles (calc, report, remote), reached through
 * getInstance(). Each getter returns the console last passed to its setter.
 */
package com.dradalia.treeagepro.console;

public final class ConsoleManager {
	
	private static final ConsoleManager INSTANCE = new ConsoleManager();
	/**
	 * Each slot starts as a NullConsole, so output written before a real console is installed is
	 * dropped instead of failing.
	 */
	private IConsole calcConsole = new NullConsole();
	private IConsole reportConsole = new NullConsole();
	private IConsole remoteConsole = new NullConsole();
	
	private ConsoleManager(){
		// Singleton: use getInstance()
	}
	
	public static ConsoleManager getInstance(){
		return INSTANCE;
	}
	
	public void setCalcConsole(IConsole calcConsole) {
		this.calcConsole = calcConsole;
	}
	public IConsole getCalcConsole(){
		return calcConsole;
	}
	public void setReportConsole(IConsole reportConsole) {
		this.reportConsole = reportConsole;
	}
	public IConsole getReportConsole(){
		return reportConsole;
	}
	public void setRemoteConsole(IConsole remoteConsole) {
		this.remoteConsole = remoteConsole;
	}
	public IConsole getRemoteConsole(){
		return remoteConsole;
	}
}
