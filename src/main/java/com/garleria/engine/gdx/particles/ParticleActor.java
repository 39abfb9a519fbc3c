/*
 * Draws one libGDX particle effect as a scene2d actor, with an optional sway driven by the
 * accelerometer. The constructor reads the screen size, starts a polling timer and calls
 * refreshLayout. refreshLayout compares each level with its last applied value and pushes changed
 * counts, scales, velocities and spawn sizes onto every emitter. loadEffect captures baselines
 * from the first emitter, scaled by screen size, and the apply methods derive per-level values
 * from those baselines. The timer thread retargets swayAction, which moves the actor, and draw
 * offsets the effect by the actor's position.
 */
package com.garleria.engine.gdx.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Array;
import com.garleria.dreamutils.AppConfig;
import com.garleria.engine.gdx.ParticleConfig;

import java.util.Timer;
import java.util.TimerTask;

/** Displays particle effects.
 * 
 * */
public class ParticleActor extends Actor{
	/**
	 * Scratch reference reused by every loop. Right after loadEffect it is the first emitter,
	 * whose values applyScaleFactor reads.
	 */
	ParticleEmitter emitter;
	Array<ParticleEmitter> emitters;
	boolean lastAccelEnabled;
	int screenWidth;
	int screenHeight;
	/**
	 * Baselines taken from the first emitter and already multiplied by the screen factor. The
	 * level methods scale these stored values, not the emitters' current ones, so repeated level
	 * changes don't compound.
	 */
	int minParticleCount;
	int maxParticleCount;
	int minXScale;
	int maxXScale;
	int minVelocity;
	int maxVelocity;
	/**
	 * Latest and previous readings and their absolute change, written only in updateAccelerometer.
	 */
	float accelX;
	float accelY;
	float prevAccelX;
	float prevAccelY;
	float accelDeltaX;
	float accelDeltaY;
	int lastScreenWidth;
	TimerTask accelerometerTask;
	Timer timer;
	
	/**
	 * 尺寸的分级
	 * */
	float smallScale = 0.5f;
	float mediumScale = 0.6f;
	float largeScale = 0.7f;
	float hugeScale = 1.2f;
	
	
	/**
	 * 粒子数量、尺寸和速度的分级
	 * */
	float levelOneScale = 0.6f;
	float levelTwoScale = 1.4f;
	
	/**
	 * 粒子在屏幕上的位置等级
	 * */
	int positionLevel;
	int countLevel;
	/**
	 * 粒子尺寸
	 * */
	int scaleLevel;
	/**
	 * 动画速度
	 * */
	int velocityLevel;
	
	/**
	 * -1 never matches a real level, so the first refreshLayout loads the effect and applies every
	 * level.
	 */
	int lastPositionLevel = -1;
	int lastCountLevel = -1;
	int lastScaleLevel = -1;
	int lastVelocityLevel = -1;
	ParticleEffect particleEffect;
	/**
	 * loadEffect indexes this by positionLevel, and it holds a single file, so only level 0 has an
	 * entry.
	 */
	String[] particleFiles;
	
	/**
	 * Replaced when sway is switched on; the timer thread then changes its target and restarts it.
	 */
	private MoveToAction swayAction;
	
	public ParticleActor(){
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		
		particleEffect = new ParticleEffect();
		particleFiles =  new String[]{ParticleConfig.actorParticleFile};

		swayAction = Actions.moveTo(0, 0, 1);
		accelerometerTask = new AccelerometerTask();
		// java.util.Timer runs AccelerometerTask on its own background thread, not the render
		// thread. swayAction and the accelerometer fields are written from that thread while it
		// holds this actor's lock, which act holds too while it steps the action.
		timer = new Timer();
		/**
		 * 延迟1000毫秒启动
		 * 每隔200毫秒执行一次run()
		 * */
		timer.schedule(accelerometerTask, 1000, 200);

		// Every last* field starts at -1, so this first call loads the effect and applies all
		// settings.
		refreshLayout();
	}

	/**
	 * Synchronized so stepping the sway action never interleaves with updateAccelerometer changing
	 * it from the timer thread.
	 */
	@Override
	public synchronized void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The effect advances here with the global frame time, not in act.
		final float delta = Gdx.graphics.getDeltaTime();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		
		/**
		 * 更新layout
		 * */
		placeEffect(particleEffect, screenWidth, screenHeight, getX(), getY(), positionLevel);
		
		/**
		 * 在这里绘制
		 * */
		particleEffect.draw(batch, delta);
	}
	
	/**
	 * 刷新屏幕尺寸和各等级设置
	 * */
	void refreshLayout(){
		/**
		 * 更新屏幕尺寸值
		 * 
		 * */
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		
		// Levels are fixed at 0, so after the first call only the accelerometer switch or a width
		// change triggers work.
		positionLevel = 0;
		countLevel = 0;
		scaleLevel = 0;
		velocityLevel = 0;

		if (positionLevel != lastPositionLevel){
			// loadEffect resets every last* field to -1 and lastScreenWidth to 0, so all the steps
			// below run after a reload.
			loadEffect(screenWidth, screenHeight, positionLevel);
		}
		if (countLevel != lastCountLevel){
			applyCountLevel(countLevel);
		}
		
		if (scaleLevel != lastScaleLevel){
			applyScaleLevel(scaleLevel);
		}
		
		if (velocityLevel != lastVelocityLevel){
			applyVelocityLevel(velocityLevel);
		}
		
		/**
		 * 加速计开关改变时，启动或停止晃动动画
		 * */
		if (AppConfig.accelerometerEnabled != lastAccelEnabled){
			// This runs only when the flag differs from the value recorded at the last refresh.
			// lastAccelEnabled starts false, so an enabled flag adds the sway on the first call.
			if (AppConfig.accelerometerEnabled){
				// A fresh action is attached, and the timer thread retargets this same instance
				// through the field.
				swayAction = Actions.moveTo(0, 0, 1);
				addAction(Actions.forever(Actions.repeat(3, swayAction)));
			} else {
				// Dropping all actions stops the sway, and zeroing the position removes its offset
				// from placeEffect.
				clearActions();
				setX(0);
				setY(0);
			}
		}
		
		// Only the width is compared, so a change in height alone leaves the spawn size as it was.
		if (screenWidth != lastScreenWidth){
			applySpawnArea(screenWidth, screenHeight, positionLevel);
		}
		
		// Recorded last so that the next call reapplies only what changed.
		lastPositionLevel = positionLevel;
		lastCountLevel = countLevel;
		lastScaleLevel = scaleLevel;
		lastVelocityLevel = velocityLevel;
		lastAccelEnabled = AppConfig.accelerometerEnabled;
		lastScreenWidth = screenWidth;
	}
	
	/**
	 * 更改粒子的数量
	 * 
	 * */
	void applyCountLevel(int countLevel){
		// Level 0 restores the baseline, level 1 multiplies by 0.6 and level 2 by 1.4, truncated;
		// e.g. a baseline max of 50 gives 30 or 70. Any other level leaves the emitters unchanged.
		for (int i = 0; i < emitters.size; i++){
			emitter = emitters.get(i);
			if (countLevel == 0){
				emitter.setMinParticleCount(minParticleCount);
				emitter.setMaxParticleCount(maxParticleCount);
			} else if (countLevel == 1){
				emitter.setMinParticleCount((int) (minParticleCount * levelOneScale));
				emitter.setMaxParticleCount((int) (maxParticleCount * levelOneScale));
			} else if (countLevel == 2){
				emitter.setMinParticleCount((int) (minParticleCount * levelTwoScale));
				emitter.setMaxParticleCount((int) (maxParticleCount * levelTwoScale));
			}
		}
	}
	
	/**
	 * 更改粒子的缩放
	 * 
	 * */
	void applyScaleLevel(int scaleLevel){
		// Only the high X-scale bounds are set, through int values, so fractions truncate; e.g. a
		// baseline of 3 gives (int) 1.8 = 1 at level 1.
		for (int i = 0; i < emitters.size; i++){
			emitter = emitters.get(i); 
			if (scaleLevel == 0){
				emitter.getXScale().setHighMin(minXScale);
				emitter.getXScale().setHighMax(maxXScale);
			} else if (scaleLevel == 1){
				emitter.getXScale().setHighMin((int) (minXScale * levelOneScale));
				emitter.getXScale().setHighMax((int) (maxXScale * levelOneScale));
			} else if (scaleLevel == 2){
				emitter.getXScale().setHighMin((int) (minXScale * levelTwoScale));
				emitter.getXScale().setHighMax((int) (maxXScale * levelTwoScale));
			}
		}
	}
	
	/**
	 * 更改粒子动画的速度
	 * 
	 * */
	void applyVelocityLevel(int velocityLevel){
		// Levels 0 and 1 set both high bounds from maxVelocity, giving a single speed. Level 2
		// takes the lower bound from minVelocity.
		for (int i = 0; i < emitters.size; i++){
			emitter = emitters.get(i); 
			if (velocityLevel == 0){
				emitter.getVelocity().setHighMin(maxVelocity);
				emitter.getVelocity().setHighMax(maxVelocity);
			} else if (velocityLevel == 1){
				emitter.getVelocity().setHighMin((int) (maxVelocity * levelOneScale));
				emitter.getVelocity().setHighMax((int) (maxVelocity * levelOneScale));
			} else if (velocityLevel == 2){
				emitter.getVelocity().setHighMin((int) (minVelocity * levelTwoScale));
				emitter.getVelocity().setHighMax((int) (maxVelocity * levelTwoScale));
			}
		}
		
	}
	
	/**
	 * 更改粒子动画的位置
	 * 
	 * */
	void placeEffect(ParticleEffect eff, int screenWidth, int screenHeight, float x, float y, int positionLevel){
		// The point is a fraction of the screen plus the actor's sway offset; e.g. at level 0 on
		// 1080×1920 with no sway it is (540, 1536). Levels 1 and 2 use the same point.
		if (positionLevel == 0){
			eff.setPosition(x+screenWidth * 0.5f, y+screenHeight * 0.8f);
		} else if (positionLevel == 1){
			eff.setPosition(x+screenWidth * 0.3f, y+screenHeight * 0.4f);
		} else if (positionLevel == 2){
			eff.setPosition(x+screenWidth * 0.3f, y+screenHeight * 0.4f);
		}
	}
	
	/**
	 * 更改粒子在屏幕出现的区域
	 * 
	 * */	
	void applySpawnArea(int screenWidth, int screenHeight, int positionLevel){
		// Every level sets low and high to the same screen dimension, so the spawn size is fixed
		// rather than ranged.
		if (positionLevel == 0){
			for (int i = 0; i < emitters.size; i++){
				emitter = emitters.get(i); 
				emitter.getSpawnHeight().setHigh(screenHeight);
				emitter.getSpawnHeight().setLow(screenHeight);
				emitter.getSpawnWidth().setHigh(screenWidth);
				emitter.getSpawnWidth().setLow(screenWidth);
			}
		} else if (positionLevel == 1){
			for (int i = 0; i < emitters.size; i++){
				emitter = emitters.get(i);
				emitter.getSpawnHeight().setHigh(screenHeight);
				emitter.getSpawnHeight().setLow(screenHeight);
				emitter.getSpawnWidth().setHigh(screenWidth);
				emitter.getSpawnWidth().setLow(screenWidth);
			}
		} else if (positionLevel == 2){
			for (int i = 0; i < emitters.size; i++){
				emitter = emitters.get(i); 
				emitter.getSpawnHeight().setHigh(screenHeight);
				emitter.getSpawnHeight().setLow(screenHeight);
				emitter.getSpawnWidth().setHigh(screenWidth);
				emitter.getSpawnWidth().setLow(screenWidth);
			}
		}

	}
	
	
	/**
	 * 加载粒子动画
	 * */
	void loadEffect(int screenWidth, int screenHeight, int position){
		// Images are read from the same particle/ folder. Loading replaces the emitters, so both
		// emitter fields are refreshed right after.
		particleEffect.load(Gdx.files.internal("particle/" + particleFiles[position]), Gdx.files.internal("particle/"));
		emitters = particleEffect.getEmitters();
		emitter = emitters.first();

		/**
		 * 重置
		 * */
		lastPositionLevel = -1;
		lastCountLevel = -1;
		lastScaleLevel = -1;
		lastVelocityLevel = -1;
		lastScreenWidth = 0;
		/**
		 * 根据屏幕较短边选择缩放比例
		 * */
		if (screenWidth < screenHeight){
			if (screenWidth <= 480){
				applyScaleFactor(smallScale);
			} else if (screenWidth > 480 && screenWidth <= 720){
				applyScaleFactor(mediumScale);
			} else if (screenWidth > 720 && screenWidth < 1080){
				applyScaleFactor(largeScale);
			} else if (screenWidth >= 1080 && screenWidth < 1440){
				applyScaleFactor(1);
			} else {
				applyScaleFactor(hugeScale);
			}
		} else {
			if (screenHeight <= 480){
				applyScaleFactor(smallScale);
			} else if (screenHeight > 480 && screenHeight <= 720){
				applyScaleFactor(mediumScale);
			} else if (screenHeight > 720 && screenHeight < 1080){
				applyScaleFactor(largeScale);
			} else if (screenHeight >= 1080 && screenHeight < 1440){
				applyScaleFactor(1);
			} else {
				applyScaleFactor(hugeScale);
			}
		}
	}
	
	/**
	 * 按比例缩放粒子的属性
	 * 
	 * */
	void applyScaleFactor(float factor){
		// Reads the first emitter's loaded values and stores them scaled and truncated, e.g. a max
		// count of 100 at 0.6 gives 60. Nothing is written to the emitters here.
		minParticleCount = (int) (emitter.getMinParticleCount() * factor);
		maxParticleCount = (int) (emitter.getMaxParticleCount() * factor);
		minXScale = (int) (emitter.getXScale().getHighMin() * factor);
		maxXScale = (int) (emitter.getXScale().getHighMax() * factor);
		maxVelocity = (int) (emitter.getVelocity().getHighMax() * factor);
		minVelocity = (int) (emitter.getVelocity().getHighMin() * factor);
	}
	
	/**
	 * 根据加速计的变化移动晃动动画的目标位置
	 * */
	synchronized void updateAccelerometer(boolean verticalCheck){
		// Runs on the timer thread, holding the actor's lock.
		if (AppConfig.accelerometerEnabled){
			prevAccelX = accelX;
			prevAccelY = accelY;
			accelX = Gdx.input.getAccelerometerX();
			accelY = Gdx.input.getAccelerometerY();
			accelDeltaX = Math.abs(accelX - prevAccelX);
			accelDeltaY = Math.abs(accelY - prevAccelY);
			// Changes under 0.3 on both axes are ignored. An axis that jumps by 10 or more keeps
			// its old target, but the action still restarts if the other axis passes.
			if (accelDeltaX >= 0.3f || accelDeltaY >= 0.3f){
				if (accelDeltaX >= 0.3f && accelDeltaX < 10){
					// Maps 10 units of reading to 15% of the width; e.g. accelX 5 on a 1080-wide
					// screen gives 5 × 16.2 = 81 px.
					swayAction.setX(accelX * (screenWidth * 0.15f / 10));
				}
				if (verticalCheck && accelDeltaY >= 0.3f && accelDeltaY < 10){
					swayAction.setY(accelY * (screenHeight * 0.15f / 10));
				}
				// The 0.2 s duration matches the 200 ms polling period, and restart lets a
				// finished move run again toward the new target.
				swayAction.setDuration(0.2f);
				swayAction.restart();
			}
		} 
	}
	
	/**
	 * verticalCheck is always true here, so both axes are tracked whenever the accelerometer is
	 * enabled.
	 */
	class AccelerometerTask extends TimerTask{
		@Override
		public void run() {
			if (AppConfig.accelerometerEnabled){
				updateAccelerometer(true);
			}
		}
		
	}
}
