package ch.dunes.model.presentation;

/**
 * A step (page) of a workflow input presentation.
 */
public class PresentationStep extends PresentationGroup {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no behaviour to PresentationGroup; only its type marks a group as a step.
     */
    public PresentationStep() {
    }

    public PresentationStep(String title, String description) {
        super(title, description);
    }
}
