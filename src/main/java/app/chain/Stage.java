/*
 * A stage advances on a token to reach a final stage.
 */
package app.chain;

public interface Stage {

    Stage.FinalStage advance(Stage.Token token);

    interface Token {}

    /**
     * Final stages are also stages, so they can advance again.
     */
    interface FinalStage extends Stage {}
}
