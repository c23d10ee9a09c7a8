/*
 * Contract every touch parser meets: it takes input lines through parse, reports its kind and is
 * told when to shut down.
 */
package com.ralvaria.gc.parser;

import android.content.Context;

public interface EventParser {

	/**
	 * Each kind names the class that implements it; NOT_DETECTED has none, so getParserClass
	 * returns null for it.
	 */
	public enum ParserEnum {
		NOT_DETECTED(null), HC_DEFAULT(HcDefaultEventParser.class), ICS_DEFAULT(IcsDefaultEventParser.class),
		HC_EGALAXI2C(HcEgalaxi2cEventParser.class), HC_FT5X(
				HcFt5x_tsEventParser.class), HC_NTRIG(HcNtrigEventParser.class), SPEN(SpenEventParser.class);

		private Class<? extends AbstractEventParser> parserClass;

		ParserEnum(Class<? extends AbstractEventParser> parserClass) {
			this.parserClass = parserClass;
		}

		public Class<? extends AbstractEventParser> getParserClass() {
			return parserClass;
		}
	}

	public void parse(String line) throws Exception;

	public ParserEnum getParserName();
	
	public void shutdown(Context context);
	
}
