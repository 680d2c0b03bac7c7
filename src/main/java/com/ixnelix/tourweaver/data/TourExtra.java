package com.ixnelix.tourweaver.data;

/** An extra object kept in the data store under a name; the store only holds it. */
public interface TourExtra {
}
