package com.bradato.sdk.server.component;

/**
 * A stage of one of the platform's workflows: a component that the server puts in a workflow to
 * handle what passes through it.
 */
public interface Stage {
}
