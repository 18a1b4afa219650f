/*
 * Bundles an action node with the event, configuration, sender and target it was raised with, so
 * it can run later. execute passes all five to the controller's handleActionQueued, and the
 * setters let a queued action change any of them before that.
 */
package co.ellazo.junkyard;

import org.w3c.dom.Node;

public class imEventAction {
	private Node action;
	private imEvent event;
	private TConfig cfg;
	private imObject sender;
	private imObject target;
	
	public imEventAction(Node action, imEvent ev, TConfig cfg, imObject sender, imObject target) {
		super();
		this.event = ev;
		this.action = action;
		this.cfg = cfg;
		this.sender = sender;
		this.target = target;
	}
	public Node getAction() {
		return action;
	}
	public void setAction(Node action) {
		this.action = action;
	}
	public imEvent getEvent() {
		return event;
	}
	public void setEvent(imEvent event) {
		this.event = event;
	}
	public TConfig getCfg() {
		return cfg;
	}
	public void setCfg(TConfig cfg) {
		this.cfg = cfg;
	}
	public imObject getSender() {
		return sender;
	}
	public void setSender(imObject sender) {
		this.sender = sender;
	}
	public imObject getTarget() {
		return target;
	}
	public void setTarget(imObject target) {
		this.target = target;
	}

	/**
	 * Uses the fields as they are when this runs, not as they were at construction.
	 */
	public void execute(JunkyardController controller) {
		controller.handleActionQueued(action, event, cfg, sender, target);
	}
}
