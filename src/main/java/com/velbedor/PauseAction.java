/*
 * One delayed local notification: the delay in minutes, the unique work name, and the title and
 * text to show. Serializable, because PushDataCache writes it to a file.
 */
package com.velbedor;

import java.io.Serializable;

public class PauseAction implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double time;
    private final String name;
    private final String title;
    private final String des;

    public PauseAction(double time, String name, String title, String des) {
        this.time = time;
        this.name = name;
        this.title = title;
        this.des = des;
    }

    public double getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
