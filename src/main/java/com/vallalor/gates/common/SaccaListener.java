package com.vallalor.gates.common;

import org.andengine.entity.scene.Scene;

/**
 * A level as the bag and SceneManager drive it: load builds its resources, run returns its Scene,
 * unload releases it.
 */
public interface SaccaListener {
	void load();

	Scene run();

	void unload();
}
