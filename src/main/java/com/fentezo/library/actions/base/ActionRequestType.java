/*
 * The HTTP method of an action; Action defaults to GET and Session uses POST.
 */
package com.fentezo.library.actions.base;

public enum ActionRequestType {
	GET, POST
}
