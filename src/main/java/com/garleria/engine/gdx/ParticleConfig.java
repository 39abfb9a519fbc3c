package com.garleria.engine.gdx;

/** Particle effect files under assets/particle/, with their images beside them. */
public class ParticleConfig {
	/** The effect that ParticleActor draws all the time (type 9). */
	public static String actorParticleFile = "actor.p";
	/** The burst that ParticleLoader loads for a touch (type 9). */
	public static String loaderParticleFile = "touch.p";
}
