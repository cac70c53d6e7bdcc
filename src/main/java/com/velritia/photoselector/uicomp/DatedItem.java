package com.velritia.photoselector.uicomp;

import java.util.Date;

/**
 * An entry that carries a date.
 */
public abstract class DatedItem {
    public abstract Date getDate();

    public abstract void setDate(Date date);
}
