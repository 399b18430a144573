/*
 * Turns a GregorianCalendar into an XMLGregorianCalendar by delegating to the platform
 * DatatypeFactory, which is created once when the class loads. Every other factory method throws
 * UnsupportedOperationException, so only this single conversion works.
 */
package com.branerix.pim.synchronizer.msexchange.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

public class DatatypeFactoryImpl extends DatatypeFactory {
	
	private static final DatatypeFactory DATATYPE_FACTORY;
	static{
		try {
		// A configuration failure is rethrown as an Error, so class initialization fails instead
		// of leaving the factory null.
		DATATYPE_FACTORY= DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new Error(e);
		}
	}

	@Override
	public Duration newDuration(String lexicalRepresentation) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Duration newDuration(long durationInMilliSeconds) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Duration newDuration(boolean isPositive, BigInteger years, BigInteger months, BigInteger days, BigInteger hours, BigInteger minutes,
			BigDecimal seconds) {
		throw new UnsupportedOperationException();
	}

	@Override
	public XMLGregorianCalendar newXMLGregorianCalendar() {
		throw new UnsupportedOperationException();
	}

	@Override
	public XMLGregorianCalendar newXMLGregorianCalendar(String lexicalRepresentation) {
		throw new UnsupportedOperationException();
	}

	@Override
	public XMLGregorianCalendar newXMLGregorianCalendar(GregorianCalendar calendar) {
		// The only working overload; CalendarConverter calls it for event start and end times.
		return DATATYPE_FACTORY.newXMLGregorianCalendar(calendar);
	}

	@Override
	public XMLGregorianCalendar newXMLGregorianCalendar(BigInteger year, int month, int day, int hour, int minute, int second,
			BigDecimal fractionalSecond, int timezone) {
		throw new UnsupportedOperationException();
	}

}
