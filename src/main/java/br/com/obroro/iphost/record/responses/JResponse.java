/*
 * Generic answer wrapper: data holds the result, and errors holds messages that callers read as
 * errors[0].
 */
package br.com.obroro.iphost.record.responses;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope of every REST answer: the data, or the error messages.
 */
public class JResponse<T> {

	private T data;
	private List<String> errors = new ArrayList<>();

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		// A null list is replaced by a new empty one, so errors is never null, just as with the
		// initial value.
		this.errors = errors == null ? new ArrayList<>() : errors;
	}
}
