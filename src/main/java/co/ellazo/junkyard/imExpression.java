/*
 * Holds a boolean expression for an object, the cache that owns it, and two sets of stacks. The
 * s-prefixed stacks keep a saved state, and the others are working copies that are rebuilt from
 * them on each evaluation.
 */
package co.ellazo.junkyard;

public class imExpression {
	private imStringStack attributes = new imStringStack();
	private imStringStack operands = new imStringStack();
	private imBooleanStack results = new imBooleanStack();
	/**
	 * Saved stacks. evalCompiled copies them into the working stacks, so each run starts from the
	 * same contents.
	 */
	private imStringStack sAttributes = new imStringStack();
	private imStringStack sOperands = new imStringStack();
	private imBooleanStack sResults = new imBooleanStack();
	private imExpressionCache owner;
	private imObject obj;
	private String expression;
	private boolean compiled = false;

	public imExpressionCache getOwner() {
		return owner;
	}
	public void setOwner(imExpressionCache owner) {
		this.owner = owner;
	}
	public imObject getObj() {
		return obj;
	}
	public void setObj(imObject obj) {
		this.obj = obj;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}

	public imExpression(imExpressionCache owner, imObject obj,
			String expression) {
		super();
		this.owner = owner;
		this.obj = obj;
		this.expression = expression;
	}
	
	public boolean eval() {
		// compile runs only while the compiled flag is unset.
		if ( !compiled ) {
			compile(expression);
		}
		return evalCompiled();
	}
	
	private boolean evalCompiled() {
		// set up stacks
		attributes = new imStringStack(sAttributes);
		operands = new imStringStack(sOperands);
		results = new imBooleanStack(sResults);
		
		
		boolean result = false;
		return result;
	}

	private void compile(String expr) {
	}
}
