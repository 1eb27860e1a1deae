package com.veltevio.keyueapp;

import static org.junit.Assert.assertEquals;

import com.veltevio.keyueapp.util.Result;

import org.junit.Test;

/** The pay screens tell paid (9000), pending (8000) and failed apart by the SDK answer's resultStatus. */
public class PayResultTest {
	@Test
	public void readsResultStatusWhateverMemoAndResultHold() {
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"1\"&sign=\"a}b\"}").resultStatus);
		assertEquals("8000", new Result("memo={waiting};resultStatus={8000};result={}").resultStatus);
		assertEquals("6001", new Result("resultStatus={6001};memo={user cancelled};result={}").resultStatus);
	}
}
