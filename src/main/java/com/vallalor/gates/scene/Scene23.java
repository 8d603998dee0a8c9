/*
 * Builds and runs a sliding-ball puzzle. Five ball sprites sit on six positions, five around a
 * centre slot, and tapping a ball moves it into an empty neighbouring position. situazioneAttuale
 * maps each position to the ball in it, or -1 when empty. onAreaTouched finds the tapped ball's
 * position and picks a free neighbour, and aggiornaPosizione animates the move, updates the map
 * and calls checkFinito. When positions 0 to 4 hold the balls in soluzione order, the balls spin,
 * fade and hide, and door1 becomes touchable; opening it registers door2, whose touch calls
 * nextLevel(). load() must run first, since every handler uses the scene it builds.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.modifier.IModifier;

/**
 * Acts both as the SaccaListener that loads, returns and disposes the scene and as the scene-wide
 * listener for ball taps.
 */
public class Scene23 implements SaccaListener, IOnAreaTouchListener {

	private Scene scene;
	private static int NUM_SCENA = 23;
	BitmapTextureAtlas[] pallaTA = new BitmapTextureAtlas[5];
	private Sprite door1;
	private Sprite door2;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	Sprite[] p = new Sprite[5];
	ITextureRegion[] pallaTR = new ITextureRegion[5];
	boolean finito = false;
	
	/**
	 * Screen coordinates of the six positions, paired by index; index 5 at (220, 290) is the
	 * centre slot, which every other position treats as a neighbour.
	 */
	int[] xPosizioni = {220, 90, 140, 315, 360, 220};
	int[] yPosizioni = {152, 255, 420, 420, 255, 290};
	Rectangle[] parole = new Rectangle[5];
	/**
	 * Maps each position to a ball index 0-4, or -1 when empty. Exactly one entry is -1 at a time,
	 * because each move fills an empty slot and empties the one the ball left.
	 */
	int[] situazioneAttuale = new int[6];
	/**
	 * Target ball for positions 0 to 4 only. The centre slot is not compared; once all five balls
	 * are placed there, it is necessarily empty.
	 */
	int[] soluzione = {4, 3, 0, 1, 2};
	
	int x = 20;
	int y = 300;
	
	public Scene23() {

	}

	private void init() {
		this.finito = false;
	}

	@Override
	public void load() {
		this.init();
		this.scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene23/");
		
		// gfx
		try {
			// BACKGROUND
			ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene23/bg.png");
				}
			});

			texture.load();
			SceneManager.unloadTexturesWith(scene, texture);
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);
			Sprite background = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			background.setZIndex(2);
			//fine background
		} catch (IOException e) {
			e.printStackTrace();
		}

		// porta1
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
			TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,
			SceneManager.core, "door1.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		
		// door1 has no touch area until checkFinito registers it, so this handler only runs after
		// the puzzle is solved.
		this.door1 = new Sprite(35, 110, this.mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// With a hypothetical 300-pixel-wide region the target x is (480-300)/2-5
						// = 85, and the door slides from 85 to 85-300 = -215 over 2 seconds, with
						// no fade.
						float xfinalePosizionePorta = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
						door1.registerEntityModifier(new MoveXModifier(2, xfinalePosizionePorta,
								xfinalePosizionePorta - mDoor1TextureRegion.getWidth()));
						// Hands touches over to door2 and stops door1 from opening twice.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				}
				return false;
			}
		};
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);

		// Ball i loads p<i>.png into its own 64x64 atlas and starts at position i, so the initial
		// map is 0,1,2,3,4 with the centre empty.
		for (int i = 0; i < p.length; ++i) {
			this.pallaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			this.pallaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.pallaTA[i], SceneManager.core, "p"
					+ i + ".png", 0, 0);
			pallaTA[i].load();
			
			situazioneAttuale[i] = i;
			p[i] = new Sprite(xPosizioni[i], yPosizioni[i], pallaTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			p[i].setZIndex(4);
			scene.attachChild(p[i]);			
			scene.registerTouchArea(p[i]);
		}
		
		// the sixth position starts empty
		situazioneAttuale[5] = -1;
		
		// Later asset names now resolve against the shared gfx/ folder instead of gfx/scene23/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// porta2
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core,
				"portanera2.png", 0, 0);
		this.mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, pallaTA);

		// door2 is drawn at z index 1 and gets a touch area only from door1's handler; touching it
		// plays footsteps and calls nextLevel().
		this.door2 = new Sprite(155, 180, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				}
				return false;
			}
		};
		this.door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(1);
		this.scene.attachChild(door2);		
		// fine porta 2
		this.scene.setOnAreaTouchListener(this);
		// Applies the z indices set above, which attach order alone would not.
		scene.sortChildren();
	}
	
	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {

		// Guards against disposing an already disposed scene when unload runs again.
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
	}
	

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float touchAreaX, float touchAreaY) {
		// devo verificare quale quadrato ho toccato
		for(int i = 0; i<p.length; ++i) {						
			// Only ACTION_UP moves a ball, so each tap acts once, on release.
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				if (pTouchArea == p[i]) {
										
					// mi domando quale e' l'indice
					
					int indice = 0;
					// Finds the position holding ball i. indice would stay 0 if nothing matched,
					// but every ball always occupies exactly one position.
					for(int g = 0; g<situazioneAttuale.length; ++g) {
						if(situazioneAttuale[g] == i) {
							indice = g;
							break;
						}						
					}
					
					// move the ball into an adjacent empty position
					switch (indice) {
					// Each case tries the neighbours of the tapped ball's position in a fixed
					// order, centre first; with a single empty slot at most one branch fires, and
					// if no neighbour is empty nothing moves. Neighbours: 0 with 5,1,4; 1 with
					// 5,2,0; 2 with 5,1; 3 with 5,4; 4 with 5,0,3.
					case 0:
						if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(i, 0, 5);
						} else {
							if (situazioneAttuale[1] == -1) {
								aggiornaPosizione(i, 0, 1);
							} else {
								if (situazioneAttuale[4] == -1) {
									aggiornaPosizione(i, 0, 4);
								}
							}
						}
						break;
					case 1:
						if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(i, 1, 5);
						} else {
							if (situazioneAttuale[2] == -1) {
								aggiornaPosizione(i, 1, 2);
							} else {
								if (situazioneAttuale[0] == -1) {
									aggiornaPosizione(i, 1, 0);
								}
							}
						}
						break;
					case 2:
						if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(i, 2, 5);
						} else {
							if (situazioneAttuale[1] == -1) {
								aggiornaPosizione(i, 2, 1);
							}
						}
						break;
					case 3:
						if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(i, 3, 5);
						} else {
							if (situazioneAttuale[4] == -1) {
								aggiornaPosizione(i, 3, 4);
							}
						}
						break;
					case 4:
						if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(i, 4, 5);
						} else {
							if (situazioneAttuale[0] == -1) {
								aggiornaPosizione(i, 4, 0);
							} else {
								if (situazioneAttuale[3] == -1) {
									aggiornaPosizione(i, 4, 3);
								}
							}
						}
						break;
					// From the centre every outer position is a neighbour, so the ball goes to
					// whichever one is empty.
					case 5:
						if (situazioneAttuale[0] == -1) {
							aggiornaPosizione(i, 5, 0);
						} else {
							if (situazioneAttuale[1] == -1) {
								aggiornaPosizione(i, 5, 1);
							} else {
								if (situazioneAttuale[2] == -1) {
									aggiornaPosizione(i, 5, 2);
								} else {
									if (situazioneAttuale[3] == -1) {
										aggiornaPosizione(i, 5, 3);
									} else {
										if (situazioneAttuale[4] == -1) {
											aggiornaPosizione(i, 5, 4);
										}
									}
								}
							}
						}
						break;			
					}
					
					// A tap on a ball is consumed even when the ball cannot move.
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Animates ball indice from pDaAntica to pDaAggiornare with a full turn in 0.5 seconds, and
	 * updates the map at once, before the animation ends. Example: from the start, tapping ball 2
	 * moves it from 2 to 5, giving 0,1,-1,3,4,2. Callers pass only a destination they found empty.
	 */
	private void aggiornaPosizione(int indice, int pDaAntica, int pDaAggiornare) {
								
		SuoniSingleton.getInstance().playPietre2();
		
		p[indice].registerEntityModifier(new ParallelEntityModifier(new MoveModifier(0.5f,
				xPosizioni[pDaAntica], xPosizioni[pDaAggiornare],
				yPosizioni[pDaAntica], yPosizioni[pDaAggiornare]),
				new RotationModifier(0.5f, 0, 360) 
				)
				);
		
		// The destination is written before the source is cleared, and checkFinito then sees the
		// new layout.
		situazioneAttuale[pDaAggiornare] = indice;
		situazioneAttuale[pDaAntica] = -1;
		checkFinito();
	}

	/**
	 * Compares positions 0 to 4 with soluzione and stops at the first mismatch, so finito becomes
	 * true only when index 4 (length-2) matches too. The local is separate from the field; door1
	 * reads this.finito.
	 */
	private void checkFinito() {
		boolean finito = false;
		
		for (int i = 0; i<situazioneAttuale.length-1; ++i) {
			if(situazioneAttuale[i] != soluzione[i]) {
				finito = false;
				break;
			} else {
				if(i == situazioneAttuale.length-2) {
					finito = true;
				}
			}
		
		}
		
		if(finito) {
			SuoniSingleton.getInstance().playCampanelle();
			for(int i = 0; i<p.length; ++i) {
				
				// Copy of i that the anonymous listener can capture, since it needs a final
				// variable.
				final int indice = i;
				
				// Spins for 2 seconds, then fades for 2 seconds; when the sequence ends, the
				// listener hides the ball.
				p[i].registerEntityModifier(new SequenceEntityModifier(
						
						new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								p[indice].setVisible(false);								
							}
						}	
						,
						new RotationModifier(2, 0, 360)
					, new AlphaModifier(2, 1, 0)
				));
				
				// Dropping the touch areas freezes the solved layout.
				scene.unregisterTouchArea(p[i]);
				this.finito = true;
			}			
			// door1 becomes touchable only now.
			scene.registerTouchArea(door1);
		}
	}
	
	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then disposes
	 * this scene as the last step.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		
		this.unload();
	}
	
}
