/*
 * Read access to the tour's current Movie, which PlayerModel supplies.
 */
package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.scene.Movie;

public interface DataModel {

	public Movie getCurMovie();
}
