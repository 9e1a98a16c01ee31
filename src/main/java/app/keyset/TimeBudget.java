package app.keyset;

import crypto.ParametersBase;

/**
 * The parameters of a KeyTypeEntry key (not app.automation.TimeBudget, another role).
 */
public abstract class TimeBudget extends ParametersBase {
}
