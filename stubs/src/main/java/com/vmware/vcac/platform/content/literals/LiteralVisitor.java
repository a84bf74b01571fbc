// Stand-in for the automation platform's visitor of literal kinds.
package com.vmware.vcac.platform.content.literals;

/**
 * Visits each concrete kind of literal.
 */
public interface LiteralVisitor<T> {

    T visit(BooleanLiteral literal);

    T visit(StringBasedLiteral literal);

    T visit(SecureStringLiteral literal);

    T visit(Literal.NumberLiteral literal);

    T visit(Money literal);

    T visit(MoneyRange literal);
}
