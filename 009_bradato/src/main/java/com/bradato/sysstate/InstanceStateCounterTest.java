/*
 * Checks that a new InstanceStateCounter reports zero time for two states and that changeState
 * accepts every InstanceState, twice over. The loops pass as long as no call throws.
 */
package com.bradato.sysstate;

import junit.framework.Assert;

import org.junit.Test;

public class InstanceStateCounterTest {

    /**
     * Make sure the counter starts at zero and accepts every state change.
     */
    @Test
    public void checkNumStates() {
        InstanceStateCounter counter = new InstanceStateCounter();
        Assert.assertEquals(0, counter.getTime(InstanceState.Processing));
        Assert.assertEquals(0, counter.getTime(InstanceState.WaitingToSend));

        for(InstanceState status : InstanceState.values()) {
            counter.changeState(status);
        }

        for(InstanceState status : InstanceState.values()) {
            counter.changeState(status);
        }
    }


}
