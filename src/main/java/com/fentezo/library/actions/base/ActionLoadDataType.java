/*
 * How an action's answer is read: as JSON, as a stream, or not at all.
 */
package com.fentezo.library.actions.base;

public enum ActionLoadDataType {
	JSON, STREAM, NONE
}
