package com.ralvaria.gc.util;

/** What the pen did: taken out of its slot or put back. */
public enum SpenTriggerEventEnum {
	ATTACH, DETACH
}
