/*
 * Receives an infocTable string through its single report method.
 */
package com.cmcm.cn.loginsdk.infoc;

public interface InfocReporter {
	void report(String infocTable);
}
