// Keeps each SwipeRevealLayout's open state by row id across RecyclerView recycling.
package com.niit.parentapp.utils;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> states = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (Boolean.TRUE.equals(states.get(id)))
            layout.open(false);
        else
            layout.close(false);
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                states.put(id, opened);
                if (opened && openOnlyOne)
                    closeOthers(id);
            }
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void closeLayout(String id) {
        states.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null)
            layout.close(true);
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, Boolean> entry : states.entrySet()) {
            if (!entry.getKey().equals(id) && entry.getValue()) {
                entry.setValue(false);
                SwipeRevealLayout layout = layouts.get(entry.getKey());
                if (layout != null)
                    layout.close(true);
            }
        }
    }
}
