package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Test factory whose objects are strings of a running counter.
 */
class ObjectPoolTestFact implements ObjectPoolFactory {
    int i = 0;

    @Override
    public Object makePooledObject() throws Exception {
        System.out.println(ModuleITKOUtils.resources.get("autogen.util.ObjectPoolTestFact.str.0", new Object[]{i}));
        // Returns the counter value from before the increment, so the first object is "0".
        return (String.valueOf(i++));
    }

    @Override
    public void resetForReuse(Object o) {

    }

}
