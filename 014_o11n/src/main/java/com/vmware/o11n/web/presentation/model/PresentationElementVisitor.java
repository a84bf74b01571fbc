/*
 * Double-dispatch callbacks: an element's accept calls the matching visit overload.
 */
package com.vmware.o11n.web.presentation.model;

public interface PresentationElementVisitor
{
	void visit(Group group);

	void visit(StepInfo step);

	void visit(Field field);

	void visit(PresentationElement element);
}
