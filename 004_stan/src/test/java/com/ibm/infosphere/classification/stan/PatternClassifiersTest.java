package com.ibm.infosphere.classification.stan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Each classifier accepts a value of its kind and refuses others, by its cheap filter or by the
 * pattern the standardization engine gives the value.
 */
public class PatternClassifiersTest {

	@Test
	public void firstName() {
		FirstNameClassifier c = new FirstNameClassifier();
		assertTrue(c.matchValue("Anne-Marie"));
		assertTrue(c.matchValue("Mary Ann")); // "F F": blanks in the built-in patterns mark no class
		assertFalse(c.matchValue("Anne2")); // filter: digit
		assertFalse(c.matchValue("Smith")); // last name
	}

	@Test
	public void lastName() {
		LastNameClassifier c = new LastNameClassifier();
		assertTrue(c.matchValue("Smith"));
		assertFalse(c.matchValue("Smith 3")); // filter: digit
		assertFalse(c.matchValue("Mary")); // first name
	}

	@Test
	public void name() {
		NameClassifier c = new NameClassifier();
		assertTrue(c.matchValue("Dr. Mary Ann van Dyke Jr."));
		assertFalse(c.matchValue("Lee 2")); // filter: digit
		assertFalse(c.matchValue("Mary")); // a first name alone
	}

	@Test
	public void address() {
		AddressClassifier c = new AddressClassifier();
		assertTrue(c.matchValue("12 N Main St Apt 4"));
		assertTrue(c.matchValue("PO Box 123"));
		assertFalse(c.matchValue("Broadway")); // filter: one token
		assertFalse(c.matchValue("Main Street")); // no house number
	}

	@Test
	public void area() {
		AreaClassifier c = new AreaClassifier();
		assertTrue(c.matchValue("Austin, TX 78701-1234"));
		assertFalse(c.matchValue("Austin TX")); // filter: two tokens
		assertFalse(c.matchValue("Austin, Anywhere 78701")); // no state
	}

	@Test
	public void locality() {
		LocalityClassifier c = new LocalityClassifier();
		assertTrue(c.matchValue("St. Louis"));
		assertFalse(c.matchValue(" ")); // empty
		assertFalse(c.matchValue("Main Street"));
	}

	@Test
	public void organizationName() {
		OrganizationNameClassifier c = new OrganizationNameClassifier();
		assertTrue(c.matchValue("Acme Corp"));
		assertFalse(c.matchValue("Acme")); // filter: one token
		assertFalse(c.matchValue("John Smith"));
	}

	/** A classifier deserialized in a JVM where no classifier was constructed (a Spark executor). */
	@Test
	public void deserializedInFreshJvm() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new LastNameClassifier());
		}
		Field service = PatternClassifier.class.getDeclaredField("service");
		service.setAccessible(true);
		service.set(null, null);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertTrue(((LastNameClassifier) in.readObject()).matchValue("Smith"));
		}
	}
}
