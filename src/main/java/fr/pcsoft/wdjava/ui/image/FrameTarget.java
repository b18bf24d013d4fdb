package fr.pcsoft.wdjava.ui.image;

/**
 * What a preview frame is decoded for.
 */
public interface FrameTarget {
}
