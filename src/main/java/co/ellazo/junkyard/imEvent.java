/*
 * Carries one event from a sender object to a target, with a name, a message, parameters and the
 * sender's position. Building one with a non-null sender has side effects: the constructor copies
 * the sender's coordinates, hands the event to the sender map's dispatcher when there is one, and
 * marks the event name as occurred on the sender. A null sender skips all three and leaves X and Y
 * at zero.
 */
package co.ellazo.junkyard;

public class imEvent {
	private imObject fSender;
	private imObject fTarget;
	private String fMessage;
	private String fName;
	private int fX;
	private int fY;
	private imParamArray fParams;
	/**
	 * Stays "object" unless the six-argument constructor or setOrigin sets it.
	 */
	private String origin = "object";

	public imObject Sender() {
		return fSender;
	}

	public void setSender(imObject  v) {
		fSender = v;
	}

	public imObject Target() {
		return fTarget;
	}

	public void setTarget(imObject  v) {
		fTarget = v;
	}

	public String Message() {
		return fMessage;
	}

	public void setMessage(String  v) {
		fMessage = v;
	}

	public String Name() {
		return fName;
	}

	public void setName(String  v) {
		fName = v;
	}

	public int X() {
		return fX;
	}

	public void setX(int  v) {
		fX = v;
	}

	public int Y() {
		return fY;
	}

	public void setY(int  v) {
		fY = v;
	}

	public imParamArray Params() {
		return fParams;
	}

	public void setParams(imParamArray  v) {
		fParams = v;
	}
	
	public imEvent(imObject sender, imObject target, String name, String message, String origin, imParamArray params) {
		this.origin = origin;
		fSender =	sender;
		fTarget = target;
		fName = name;
		fMessage = message;
		fParams = params;
		// Coordinates are copied before dispatch, so handlers reading X and Y see the sender's
		// position.
		if ( sender != null ) {
			setX(sender.X());
			setY(sender.Y());
			// Dispatch happens inside the constructor, before the caller can change any field.
			if ( sender.Map().dispatcher() != null ) {
				sender.Map().dispatcher().dispatch(this);
			}
			sender.setEventOccurred(name, true);
		}
	}
	
	/**
	 * Same steps as the constructor above, but origin keeps its default.
	 */
	public imEvent(imObject sender, imObject target, String name, String message, imParamArray params) {
		fSender =	sender;
		fTarget = target;
		fName = name;
		fMessage = message;
		fParams = params;
		if ( sender != null ) {
			setX(sender.X());
			setY(sender.Y());
			if ( sender.Map().dispatcher() != null ) {
				sender.Map().dispatcher().dispatch(this);
			}
			sender.setEventOccurred(name, true);
		}
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

}
