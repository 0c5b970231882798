/*
 * Holds a message string and an int Result, which is 0 until set.
 */
package it.dallania.seta.model;

public class EsitoPagaSanzioniResponseGsonModel
{
	String Msg;

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	int Result = 0;
}
