package com.teldelor.aghajorje;

/** A lookup of a bundled track's tags. */
interface MetadataCallback extends TrackInfoTask {
}
