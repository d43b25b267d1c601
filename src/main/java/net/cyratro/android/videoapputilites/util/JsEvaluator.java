package net.cyratro.android.videoapputilites.util;

import org.mozilla.javascript.Scriptable;

public final class JsEvaluator
{
	/**
	 * Evaluate a javascript string and return the result
	 *
	 * @param javaScriptParam javascript to evaluate
	 * @return javascript result string
	 */
	@SuppressWarnings({"UnnecessaryLocalVariable", "UnusedDeclaration"})
	public static String evaluate(String javaScriptParam)
	{
		final String jsSrc = javaScriptParam;
		final Object[] functionParams = { "javaScriptParam" };

		// Create an execution context
		final org.mozilla.javascript.Context javascriptContext = org.mozilla.javascript.Context.enter();
		// Level -1 makes Rhino interpret the script instead of generating bytecode.
		javascriptContext.setOptimizationLevel(-1);

		try
		{
			// Initialise a scriptable object
			final Scriptable scope = javascriptContext.initStandardObjects();

			// Evaluate the script and return the resulting string
			final String name = "JavaScript";
			final int offset = 1;
			final Object instance = null;
			final Object result = javascriptContext.evaluateString(scope, jsSrc, name, offset,
				instance);
			// Converts any result, including undefined, to its JavaScript string form.
			final String jsResult = org.mozilla.javascript.Context.toString(result);
			return jsResult;
		}

		// Tidy up
		finally
		{
			// Each enter must be matched by an exit on the same thread, even when evaluation
			// throws.
			org.mozilla.javascript.Context.exit();
		}
	}
}
