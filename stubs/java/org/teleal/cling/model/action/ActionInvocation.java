// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.action;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

/**
 * One call of an action: the input values set by the caller and the output values of the answer.
 */
public class ActionInvocation<S> {

	private final Action<S> action;

	private final Map<String, Object> input = new HashMap<String, Object>();

	private ActionArgumentValue[] output = new ActionArgumentValue[0];

	public ActionInvocation(Action<S> action) {
		this.action = action;
	}

	public Action<S> getAction() {
		return action;
	}

	public void setInput(String name, Object value) {
		input.put(name, value);
	}

	public Object getInput(String name) {
		return input.get(name);
	}

	public ActionArgumentValue[] getOutput() {
		return output;
	}

	public void setOutput(ActionArgumentValue[] output) {
		this.output = output;
	}
}
