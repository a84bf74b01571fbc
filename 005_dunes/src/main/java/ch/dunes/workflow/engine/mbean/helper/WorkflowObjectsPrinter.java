/*
 * Renders workflow definitions, tokens and token attribute stacks as indented text on the debug
 * log, so nothing appears unless debug logging is enabled for this class. showWorkflow walks a
 * workflow's items and recurses into linked workflows one level deeper. The attribute printers
 * pass each attribute collection to displayAttributes, which builds a block of lines joined by
 * newlines. Indentation on every line comes from tabForCount, at one tab per level.
 */
package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class WorkflowObjectsPrinter.
 */
public class WorkflowObjectsPrinter {

	/** The logger. */
	private static Logger _log = LoggerFactory.getLogger(WorkflowObjectsPrinter.class.getName());

	/**
	 * Show workflow.
	 * 
	 * @param workflow
	 *            the workflow
	 */
	public static void showWorkflow(Workflow workflow) {
		// Top-level workflows start at one tab, so their items print at two.
		showWorkflow(workflow, 1);
	}

	/**
	 * Show workflow.
	 * 
	 * @param workflow
	 *            the workflow
	 * @param tabCount
	 *            the tab count
	 */
	public static void showWorkflow(Workflow workflow, int tabCount) {
		_log.debug("-" + tabForCount(tabCount) + "Workflow : '" + workflow.getName() + "'");
		Vector items = workflow.getWorkflowItems();
		if (items != null && items.size() > 0) {
			// A null or empty item vector leaves only the header line in the log.
			for (int ii = 0; ii < items.size(); ii++) {
				WorkflowItem wfItem = (WorkflowItem) items.elementAt(ii);
				if (wfItem instanceof WorkflowItemTask) {
					_log.debug("-" + tabForCount(tabCount + 1) + "WorkflowItemTask : [name:'" + wfItem.getName() + "'] - [out:'" + wfItem.getOutName() + "']");
				} else if (wfItem instanceof WorkflowItemCondition) {
					_log.debug("-" + tabForCount(tabCount + 1) + "WorkflowItemCondition : [name:'" + wfItem.getName() + "'] - [out:'" + wfItem.getOutName() + "'] - [alt:'"
						+ ((WorkflowItemCondition) wfItem).getAltOutName() + "']");
				} else if (wfItem instanceof WorkflowItemLink) {
					// The linked workflow's header prints at tabCount + 1, the same level as its
					// sibling items, and its own items print at tabCount + 2; for example, a link
					// found at level 1 yields items indented by three tabs.
					showWorkflow(((WorkflowItemLink) wfItem).getLinkedWorkflow(), tabCount + 1);
				} else {
					// Items of any other subtype print with their runtime class name and no out
					// name.
					_log.debug("-" + tabForCount(tabCount + 1) + "WorkflowItem(" + wfItem.getClass().getName() + ") : [name:'" + wfItem.getName() + "']");
				}
			}
		}
	}

	/**
	 * Show workflow token.
	 * 
	 * @param token
	 *            the token
	 * @param tabCount
	 *            the tab count
	 */
	public static void showWorkflowToken(WorkflowToken token, int tabCount) {
		_log.debug("-WorkflowToken : [itemNameStack:'" + token.getItemNameStack() + "'] - [currItemState:'" + token.getCurrentItemState() + "']");
	}

	/**
	 * Show attributes stack.
	 * 
	 * @param token
	 *            the token
	 */
	public static void showAttributesStack(WorkflowToken token) {
		_log.debug("-AttributesStack:");
		List attStacks = token.getAttributeStacks();
		if (attStacks != null) {
			// Each stack is indented one tab more than the one before it: the first at one tab,
			// the second at two, and so on.
			int tabCount = 1;
			Iterator iter = attStacks.iterator();
			while (iter.hasNext()) {
				WorkflowTokenAttributeStack stack = (WorkflowTokenAttributeStack) iter.next();
				// The leading newline starts the attribute block on its own line, below the log
				// prefix.
				_log.debug("\n" + displayAttributes(stack.getWorkflowAttributes(), tabCount));
				tabCount++;
			}
		}
	}

	/**
	 * Show current attributes stack.
	 * 
	 * @param token
	 *            the token
	 */
	public static void showCurrentAttributesStack(WorkflowToken token) {
		_log.debug("-CurrAttributesStack:\n" + displayAttributes(token.getCurrentAttributeStack(), 1));
	}

	/**
	 * Display attributes.
	 * 
	 * @param atts
	 *            the atts
	 * @param tabCount
	 *            the tab count
	 * @return the string
	 */
	private static String displayAttributes(Collection atts, int tabCount) {
		StringBuffer buf = new StringBuffer();
		// A null or empty collection yields an empty string.
		if (atts != null && atts.size() > 0) {
			Iterator iter = atts.iterator();
			while (iter.hasNext()) {
				WorkflowTokenAttribute att = (WorkflowTokenAttribute) iter.next();
				// Each line has the form tabs + name[type]=value; for example, name "a", type
				// "string" and value "v" at tabCount 1 give "\ta[string]=v".
				buf.append(tabForCount(tabCount) + att.getName() + "[" + att.getType() + "]=" + att.getValue());
				// Newlines go only between entries, so the block never ends with a trailing
				// newline.
				if (iter.hasNext()) {
					buf.append("\n");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Tab for count.
	 * 
	 * @param count
	 *            the count
	 * @return the string
	 */
	private static String tabForCount(int count) {
		StringBuffer buff = new StringBuffer();
		// A count of zero or less returns an empty string.
		for (int ii = 0; ii < count; ii++) {
			buff.append('\t');
		}
		return buff.toString();
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		// Builds a token with a fixed id, then prints its stacks through both stack printers.
		WorkflowToken token = new WorkflowToken("pseudo:01");
		Vector atts = null;
		WorkflowTokenAttribute att = null;

		atts = new Vector<WorkflowTokenAttribute>();
		att = new WorkflowTokenAttribute("att.1.1", "string");
		att.setValue("value.1.1");
		atts.add(att);
		att = new WorkflowTokenAttribute("att.1.2", "number");
		att.setValue("value.1.2");
		atts.add(att);

		atts = new Vector<WorkflowTokenAttribute>();
		att = new WorkflowTokenAttribute("att.2.1", "boolean");
		att.setValue("value.2.1");
		atts.add(att);
		att = new WorkflowTokenAttribute("att.2.2", "object");
		att.setValue("value.2.2");
		atts.add(att);

		WorkflowObjectsPrinter.showAttributesStack(token);
		WorkflowObjectsPrinter.showCurrentAttributesStack(token);
	}
}
