/*
 * Declares seven empty abstract classes, ClickSpanA through ClickSpanG, each extending the empty
 * ClickSpanBase; having no members, they contribute only their type relationships.
 */
package app.accessibility;

/**
 * Empty abstract types sharing the common base {@link ClickSpanBase}.
 */
public interface SpanTypes {

    abstract class ClickSpanBase {
    }

    abstract class ClickSpanA extends ClickSpanBase {
    }

    abstract class ClickSpanB extends ClickSpanBase {
    }

    abstract class ClickSpanC extends ClickSpanBase {
    }

    abstract class ClickSpanD extends ClickSpanBase {
    }

    abstract class ClickSpanE extends ClickSpanBase {
    }

    abstract class ClickSpanF extends ClickSpanBase {
    }

    abstract class ClickSpanG extends ClickSpanBase {
    }
}
