/*
 * Draws planar YUV 4:2:0 video frames on a GLSurfaceView through an OpenGL ES 2.0 program whose
 * fragment shader turns three single-channel textures into RGB. updateFrame copies a caller's
 * frame into separate Y, U and V byte buffers while holding the instance lock, and onDrawFrame
 * takes the same lock to upload those planes as textures and draw them. onSurfaceCreated must run
 * before any drawing: it generates the three texture names, builds and links the shader program,
 * and fills the vertex and texture-coordinate buffers that drawFrame reads. With layout_type 0 the
 * frame fills the viewport as a flat quad; otherwise drawFrame calls updateScreen, which steps
 * per-mode view state such as angles, lager, offsets and percent once per frame.
 */
package app.frame;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import util.Logger;

public class YuvRenderer implements GLSurfaceView.Renderer {
   private int surfaceWidth;
   private int surfaceHeight;
   private int viewportX;
   private int viewportY;
   int frameHeight = 0;
   ByteBuffer bufferU = null;
   ByteBuffer bufferV = null;
   int frameWidth = 0;
   ByteBuffer bufferY = null;
   FloatBuffer vertexBuffer = null;
   int vPositionHandle = 0;
   int program = 0;
   int mvpMatrixHandle = 0;
   int radiusHandle = 0;
   int vTexCoordHandle = 0;
   int showModeHandle = 0;
   int percentHandle = 0;
   /**
    * Texture names from glGenTextures. Index 0 holds the Y plane on texture unit 0, index 1 holds
    * U on unit 1, and index 2 holds V on unit 2.
    */
   int[] textures = new int[3];
   /**
    * Uniform locations of the Ytex, Utex and Vtex samplers, in the same order as textures, so
    * sampler i reads texture unit i.
    */
   int[] samplerHandles = new int[3];
   int vertexShader = 0;
   int fragmentShader = 0;
   int modeyHandle = 0;
   byte[] frameData = null;
   FloatBuffer texCoordBuffer = null;
   private int presetEnabled = 1;
   private int layout_type = 0;
   private int displayMode = 0;
   private int screenSetting = 0;
   private int lastDisplayMode = -1;
   private int screenNum = 1;
   private int lastScreenNum = 0;
   /**
    * Set to true by each draw and cleared by updateFrame. If it is still true at the next draw, no
    * new frame has arrived, and onDrawFrame sleeps briefly before drawing the old frame again.
    */
   boolean frameWaiting = false;
   boolean autoRotate = false;
   /**
    * Sign of the swing step. The step subtracts rotateSpeed * swingDirection * 0.1, so -1 raises
    * angleY. With rotateSpeed 3 that is +0.3 degrees per frame.
    */
   private int swingDirection = -1;
   boolean moveToPoint = false;
   boolean touching = false;
   boolean swingAtMin = true;
   boolean swingAtMax = false;
   private int screenWidth = 720;
   private int screenHeight = 1280;
   private float angleX = 0.0F;
   private float angleY = 0.0F;
   private float swingTargetAngleY = 0.0F;
   private int swingState = 0;
   private float angleZ = 0.0F;
   private float offsetY = 0.0F;
   private float lager = 0.0F;
   private float percent = 0.0F;
   private float bowlTransition = 0.0F;
   private int rotateSpeed = 3;
   private float targetAngleX = 0.0F;
   private float targetOffsetY = 0.0F;
   private float targetLager = 0.0F;
   private float moveOffsetXStep = 0.0F;
   private float moveLagerStep = 0.0F;
   float[] angleZFour = new float[4];
   private float zoomScale = 0.0F;
   /**
    * A value of 0 means no pause at a swing limit is running. Otherwise it holds the millisecond
    * time when angleY first reached the limit. Both limits share this one timestamp.
    */
   Long swingPauseStart = 0L;
   int swingPauseMillis = 1000;
   float[] startAngleZFour = new float[4];
   float[] targetAngleZFour = new float[4];
   int rotateMode = 0;
   /**
    * These start at 1, but initProgram overwrites all four with uniform locations from the linked
    * program.
    */
   int CylinderTwo = 1;
   int CircleFour = 1;
   int BowlToCylinder = 0;
   int BowlToCylinder_NO = 0;
   private float swingTargetAngleX = 0.0F;
   private float targetAngleY = 0.0F;
   private float targetAngleZ = 0.0F;
   private float targetPercent = 0.0F;
   /**
    * One vec4 per vertex, read with size 4. Vertex (-1,1) maps to texel (0,0) and (1,-1) maps to
    * (1,1), so the first uploaded row appears at the top of the screen.
    */
   final float[] texCoords = new float[]{0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F};
   /**
    * Four homogeneous clip-space positions (x, y, z, w) in triangle-strip order: top-left,
    * bottom-left, top-right, bottom-right. Together they cover the whole viewport.
    */
   final float[] vertices = new float[]{-1.0F, 1.0F, 0.0F, 1.0F, -1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F};
   private Context context;

   /** For app.media.YuvDrawer, which draws in the GL context of its caller. */
   protected YuvRenderer() {
   }

   public YuvRenderer(GLSurfaceView glSurfaceView, Context context) {
      // Requests an ES 2.0 context so the GLES20 calls in this class have a matching context.
      // GLSurfaceView requires this before setRenderer is called.
      glSurfaceView.setEGLContextClientVersion(2);
      this.context = context;
   }

   /**
    * Called once per frame. bowlTransition moves 0.01 per frame toward 1 on screen 1 and toward 0
    * on screen 0, so a full change takes about 100 frames. The clamps below absorb float drift
    * past either end.
    */
   private void updateBowlView(int screen) {
      GLES20.glEnable(GLES20.GL_DEPTH_TEST);
      if(screen == 1) {
         if(this.bowlTransition < 1.0F) {
            this.bowlTransition += 0.01F;
         }
      }

      if(screen == 0) {
         if(this.bowlTransition > 0.0F) {
            this.bowlTransition -= 0.01F;
         }
      }

      if(this.bowlTransition > 1.0F) {
         this.bowlTransition = 1.0F;
      }

      if(this.bowlTransition < 0.0F) {
         this.bowlTransition = 0.0F;
      }

      boolean moving = this.moveToPoint;
      if(moving) {
         float currentLager = this.lager;
         float targetLager = this.targetLager;
         if(currentLager != targetLager) {
            // lager rises in fine 0.01 steps but falls in coarse steps while large. From 12 toward
            // 0 it goes 7, then 2, then 1.99, and from there 0.01 per frame.
            if(currentLager < targetLager) {
               if((this.lager = currentLager + 0.01F) > targetLager) {
                  this.lager = targetLager;
               }
            } else {
               float nextLager;
               if(currentLager > 5.0F) {
                  nextLager = currentLager - 5.0F;
               } else if(currentLager > 2.0F) {
                  nextLager = currentLager - 2.0F;
               } else {
                  nextLager = currentLager - 0.01F;
               }

               this.lager = nextLager;
               if(this.lager < targetLager) {
                  this.lager = targetLager;
               }
            }
         }
      }

      // offsetY jumps straight to its target, while angleX and lager are stepped toward theirs.
      this.offsetY = this.targetOffsetY;
      if(moving) {
         float currentAngleX = this.angleX;
         float targetAngleX = this.targetAngleX;
         // angleX moves 3 degrees per frame toward targetAngleX and snaps to the target once a
         // step reaches or passes it, so it never overshoots.
         if(currentAngleX != targetAngleX && (currentAngleX < targetAngleX ? (this.angleX = currentAngleX + 3.0F) >= targetAngleX : (this.angleX = currentAngleX - 3.0F) <= targetAngleX)) {
            this.angleX = targetAngleX;
         }
      }

      // moveToPoint is cleared only when both angleX and lager have reached their targets. Until
      // then, the next frames keep stepping.
      if(this.angleX == this.targetAngleX && this.lager == this.targetLager) {
         this.moveToPoint = false;
      }

      if(this.autoRotate) {
         // Spin direction depends on rotateMode. With rotateMode 1, screen 1 increases angleZ;
         // with any other rotateMode, any screen except 1 increases it. With rotateSpeed 3 each
         // frame moves 0.3 degrees.
         this.angleZ = (this.rotateMode != 1 ? screen != 1 : screen == 1) ? this.angleZ + this.rotateSpeed * 0.1F : this.angleZ - this.rotateSpeed * 0.1F;
      }

      // The viewport is a square whose side is screenWidth.
      GLES20.glViewport(0, 0, this.screenWidth, this.screenWidth);
      throw null;
   }

   private void updateWideView(int screen) {
      // Only screens 0, 1 and 4 change state here; any other screen value returns with nothing
      // changed.
      if(screen != 0 && screen != 1) {
         if(screen == 4 && screen > 0) {
            if(this.autoRotate) {
               this.angleZFour[0] -= this.rotateSpeed * 0.1F;
            }

            // With presets on, screen 4 uses a fixed camera. angleZFour[0] wraps to 0 when it
            // reaches plus or minus 360.
            if(this.presetEnabled == 1) {
               this.offsetY = 0.31F;
               this.angleX = -55.0F;
               this.angleY = 0.0F;
               this.lager = 36.5F;
            }

            if(this.angleZFour[0] >= 360.0F || this.angleZFour[0] <= -360.0F) {
               this.angleZFour[0] = 0.0F;
            }

            throw null;
         }

         return;
      }

      if(this.autoRotate) {
         this.angleZ -= this.rotateSpeed * 0.1F;
      }

      // On screen 1, angleX steps by moveOffsetXStep and snaps at the target. lager steps by 4
      // while it is strictly between 6 and 26, and by moveLagerStep otherwise. From 20 toward 0
      // with moveLagerStep 1 it goes 16, 12, 8, 4, 3, 2, 1, 0.
      if(screen == 1 && this.moveToPoint) {
         Logger.log("1111111111111angleX:" + this.angleX + "lager:" + this.lager + " angleZ:" + this.angleZ + "TargetAngleX" + this.targetAngleX
               + "MoveOffsetXStep" + this.moveOffsetXStep, 1, 0);
         float targetAngleX = this.targetAngleX;
         float currentAngleX = this.angleX;
         if(targetAngleX != currentAngleX && (currentAngleX - targetAngleX > 0.0F ? (this.angleX = currentAngleX - this.moveOffsetXStep) - targetAngleX <= 0.0F : (this.angleX = currentAngleX + this.moveOffsetXStep) - targetAngleX >= 0.0F)) {
            this.angleX = targetAngleX;
         }

         float targetLager = this.targetLager;
         float currentLager = this.lager;
         if(targetLager != currentLager) {
            if(currentLager - targetLager > 0.0F) {
               this.lager = currentLager > 6.0F && currentLager < 26.0F ? currentLager - 4.0F : currentLager - this.moveLagerStep;
               if(this.lager - targetLager <= 0.0F) {
                  this.lager = targetLager;
               }
            } else {
               this.lager = currentLager > 6.0F && currentLager < 26.0F ? currentLager + 4.0F : currentLager + this.moveLagerStep;
               if(this.lager - targetLager >= 0.0F) {
                  this.lager = targetLager;
               }
            }
         }

         if(targetAngleX == this.angleX && targetLager == this.lager) {
            this.moveToPoint = false;
         }
      }

      // Preset clamps keep lager in [0, 26.7] when zoomScale is exactly 1, and in [0, 16.7] for
      // any other zoomScale.
      if(this.presetEnabled == 1) {
         if(screen == 0) {
            this.angleX = -61.0F;
            this.offsetY = 0.45F;
            this.lager = 0.0F;
            this.angleY = 0.0F;
         }

         if(this.lager <= 0.0F) {
            this.lager = 0.0F;
         }

         float scale = this.zoomScale;
         if(scale == 1.0F) {
            if(this.lager >= 26.7F) {
               this.lager = 26.7F;
            }
         } else {
            if(this.lager >= 16.7F) {
               this.lager = 16.7F;
            }
         }

         // On screen 1 a lager of 0 resets the tilt. A larger lager keeps angleX and angleY within
         // plus or minus 60 when zoomScale is at least 1. Below that, only angleX is limited, to
         // [-76, 56].
         if(screen == 1 && this.lager == 0.0F) {
            this.angleY = 0.0F;
            this.angleX = 0.0F;
         }

         if(screen == 1 && this.lager > 0.0F) {
            if(scale >= 1.0F) {
               float currentAngleX = this.angleX;
               if(currentAngleX > 60.0F) {
                  this.angleX = 60.0F;
               } else if(currentAngleX < -60.0F) {
                  this.angleX = -60.0F;
               }

               float currentAngleY = this.angleY;
               if(currentAngleY > 60.0F) {
                  this.angleY = 60.0F;
               } else if(currentAngleY < -60.0F) {
                  this.angleY = -60.0F;
               }
            } else {
               float currentAngleX = this.angleX;
               if(currentAngleX > 56.0F) {
                  this.angleX = 56.0F;
               } else if(currentAngleX < -76.0F) {
                  this.angleX = -76.0F;
               }
            }
         }
      }

      throw null;
   }

   /**
    * Returns the compiled shader handle, or 0 if glCreateShader failed or compilation failed. A
    * failed shader is deleted first, so the caller only has to check for 0.
    */
   public static int compileShader(String source, int type) {
      int shaderHandle = GLES20.glCreateShader(type);
      if(shaderHandle != 0) {
         int[] compileStatus = new int[1];
         GLES20.glShaderSource(shaderHandle, source);
         GLES20.glCompileShader(shaderHandle);
         // The compile status is 0 when compilation failed.
         GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
         if(compileStatus[0] == 0) {
            GLES20.glDeleteShader(shaderHandle);
            shaderHandle = 0;
         }
      }
      return shaderHandle;
   }

   /**
    * Each of screens 0, 1 and 2 has its own preset lager and offsetY. Screen 2 also spins
    * angleZFour[0] and wraps it at plus or minus 360.
    */
   private void updateSplitView(int screen) {
      GLES20.glEnable(GLES20.GL_DEPTH_TEST);
      boolean rotating = this.autoRotate;
      if(rotating) {
         this.angleZ -= this.rotateSpeed * 0.1F;
      }

      if(screen == 0) {
         if(this.presetEnabled == 1) {
            this.angleX = -33.85F;
            this.offsetY = -0.25F;
            this.lager = 0.305F;
         }

         throw null;
      }

      if(screen == 1) {
         if(this.presetEnabled == 1) {
            this.lager = 0.59F;
            this.offsetY = -0.09F;
         }

         throw null;
      }

      if(screen == 2 && screen > 0) {
         if(rotating) {
            this.angleZFour[0] -= this.rotateSpeed * 0.1F;
         }

         if(this.presetEnabled == 1) {
            this.lager = -0.36F;
            this.offsetY = -0.18F;
         }

         if(this.angleZFour[0] >= 360.0F || this.angleZFour[0] <= -360.0F) {
            this.angleZFour[0] = 0.0F;
         }

         throw null;
      }

      // Logs the view state for screen values not handled above.
      Logger.log(" screen_no:" + screen + " angleX:" + this.angleX + " lager:" + this.lager + " offsetY:" + this.offsetY + " angleZ:" + this.angleZ + "angleZ_Four"
            + this.angleZFour[0] + ":::" + this.angleZFour[1] + "he:" + this.screenHeight + "wi:" + this.screenWidth, 1, 0);
   }

   // Dispatches to the update routine of the given display mode, then wraps angleZ
   private void updateScreen(int mode, int screen) {
      // Display modes 0 to 4 select wide, split, swing, bowl and four-way updates. Any other mode
      // only gets the angleZ wrap below.
      if(mode == 0) {
         this.updateWideView(screen);
      } else if(mode == 1) {
         this.updateSplitView(screen);
      } else if(mode == 2) {
         this.updateSwingView(screen);
      } else if(mode == 3) {
         this.updateBowlView(screen);
      } else if(mode == 4) {
         this.updateFourView(screen);
      }

      // The wrap resets to 0 instead of subtracting 360, so -360.2 becomes 0, a jump of only 0.2
      // degrees.
      if(this.angleZ >= 360.0F || this.angleZ <= -360.0F) {
         this.angleZ = 0.0F;
      }
   }

   private void updateFourView(int screen) {
      // Screens other than 0, 1 and 4 only log the state and return.
      if(screen != 0 && screen != 1) {
         if(screen == 4 && screen > 0) {
            if(this.autoRotate) {
               this.angleZFour[0] -= this.rotateSpeed * 0.1F;
            }

            if(this.presetEnabled == 1) {
               this.offsetY = 0.31F;
               this.angleX = -55.0F;
               this.angleY = 0.0F;
               this.lager = 16.0F;
            }

            if(this.angleZFour[0] >= 360.0F || this.angleZFour[0] <= -360.0F) {
               this.angleZFour[0] = 0.0F;
            }

            throw null;
         }

         Logger.log(" screen_no:" + screen + " angleX:" + this.angleX + " lager:" + this.lager + " offsetY:" + this.offsetY + " percent:" + this.percent + " angleZ:"
               + this.angleZFour[0] + ":" + this.angleZFour[1] + ":" + this.angleZFour[2] + ":" + this.angleZFour[3] + "angleY :" + this.angleY + "wi" + this.screenWidth
               + "he" + this.screenHeight, 1, 0);
         return;
      }

      // With rotateMode 1, angleZ does not auto-spin on screens 0 and 1.
      if(this.autoRotate && this.rotateMode != 1) {
         this.angleZ -= this.rotateSpeed * 0.1F;
      }

      if(screen == 1) {
         Logger.log("1111111111111angleX:" + this.angleX + "lager:" + this.lager + "TargetLager" + this.targetLager + " angleZ:" + this.angleZ
               + "TargetAngleX" + this.targetAngleX + "MoveOffsetXStep" + this.moveOffsetXStep + "bToMoveThePoint" + this.moveToPoint, 1, 0);
         // Uses the same stepping as updateWideView: angleX moves by moveOffsetXStep, lager moves
         // by 4 inside (6, 26) and by moveLagerStep outside it, and each snaps to its target.
         if(this.moveToPoint) {
            float targetAngleX = this.targetAngleX;
            float currentAngleX = this.angleX;
            if(targetAngleX != currentAngleX && (currentAngleX - targetAngleX > 0.0F ? (this.angleX = currentAngleX - this.moveOffsetXStep) - targetAngleX <= 0.0F : (this.angleX = currentAngleX + this.moveOffsetXStep) - targetAngleX >= 0.0F)) {
               this.angleX = targetAngleX;
            }

            float targetLager = this.targetLager;
            float currentLager = this.lager;
            if(targetLager != currentLager) {
               if(currentLager - targetLager > 0.0F) {
                  this.lager = currentLager > 6.0F && currentLager < 26.0F ? currentLager - 4.0F : currentLager - this.moveLagerStep;
                  if(this.lager - targetLager <= 0.0F) {
                     this.lager = targetLager;
                  }
               } else {
                  this.lager = currentLager > 6.0F && currentLager < 26.0F ? currentLager + 4.0F : currentLager + this.moveLagerStep;
                  if(this.lager - targetLager >= 0.0F) {
                     this.lager = targetLager;
                  }
               }
            }

            if(targetAngleX == this.angleX && targetLager == this.lager) {
               this.moveToPoint = false;
            }
         }
      }

      if(this.presetEnabled == 1) {
         if(screen == 0) {
            this.angleX = -61.0F;
            this.offsetY = 0.45F;
            this.lager = 0.0F;
            this.angleY = 0.0F;
         }

         if(this.lager <= 0.0F) {
            this.lager = 0.0F;
         }

         float scale = this.zoomScale;
         if(scale == 1.0F) {
            if(this.lager >= 26.7F) {
               this.lager = 26.7F;
            }
         } else {
            if(this.lager >= 16.7F) {
               this.lager = 16.7F;
            }
         }

         // Unlike updateWideView, reaching lager 0 here also resets offsetY.
         if(screen == 1 && this.lager == 0.0F) {
            this.angleY = 0.0F;
            this.angleX = 0.0F;
            this.lager = 0.0F;
            this.offsetY = 0.0F;
         }

         if(screen == 1 && this.lager > 0.0F) {
            if(scale >= 1.0F) {
               float currentAngleX = this.angleX;
               if(currentAngleX > 60.0F) {
                  this.angleX = 60.0F;
               } else if(currentAngleX < -60.0F) {
                  this.angleX = -60.0F;
               }
            } else {
               float currentAngleX = this.angleX;
               if(currentAngleX > 56.0F) {
                  this.angleX = 56.0F;
               } else if(currentAngleX < -76.0F) {
                  this.angleX = -76.0F;
               }
            }

            // The angleY limit of plus or minus 60 applies for any zoomScale here, not only when
            // zoomScale is at least 1.
            float currentAngleY = this.angleY;
            if(currentAngleY > 60.0F) {
               this.angleY = 60.0F;
            } else if(currentAngleY < -60.0F) {
               this.angleY = -60.0F;
            }
         }
      }

      throw null;
   }

   private void updateSwingView(int screen) {
      // angleY is captured before any change, so the auto-swing step below is always measured from
      // this frame's starting value.
      float startAngleY = this.angleY;
      float currentPercent = this.percent;
      // percent eases toward offsetY by 0.03 per frame and snaps at the end. From 0 toward 0.1 it
      // goes 0.03, 0.06, 0.09, then 0.1.
      float targetPercent = this.offsetY;
      if(currentPercent != targetPercent && (currentPercent < targetPercent ? (this.percent = currentPercent + 0.03F) > targetPercent : (this.percent = currentPercent - 0.03F) < targetPercent)) {
         this.percent = targetPercent;
      }

      // lager only moves on screen 0, or on screen 1 while swingState is 1 or -2. It rises by 0.09
      // and falls by 2 while above 5, then by 0.09. Settling at 0 also returns swingState to 0.
      if((screen == 0 || screen == 1 && this.swingState == 1 || screen == 1 && this.swingState == -2) && this.moveToPoint) {
         float currentLager = this.lager;
         float targetLager = this.targetLager;
         if(currentLager != targetLager) {
            if(currentLager < targetLager) {
               if((this.lager = currentLager + 0.09F) > targetLager) {
                  this.lager = targetLager;
               }
            } else {
               this.lager = currentLager > 5.0F ? currentLager - 2.0F : currentLager - 0.09F;
               if(this.lager < targetLager) {
                  this.lager = targetLager;
               }
            }

            float reachedLager = this.lager;
            if(reachedLager == targetLager) {
               this.moveToPoint = false;
               if(reachedLager == 0.0F) {
                  this.swingState = 0;
               }
            }
         }
      }

      if(this.autoRotate) {
         float nextAngleY = this.angleY = startAngleY - this.rotateSpeed * this.swingDirection * 0.1F;
         float maxAngle;
         // The swing limit is plus or minus 35 degrees. For screenSetting 2 or 4 it is plus or
         // minus 24, and lager is also forced to 2.
         if(this.screenSetting != 2 && this.screenSetting != 4) {
            maxAngle = 35.0F;
         } else {
            maxAngle = 24.0F;
            this.lager = 2.0F;
         }

         // Pause at the upper limit before turning back
         if(nextAngleY >= maxAngle && !this.swingAtMax) {
            // The first frame at the limit records the time. Once more than swingPauseMillis (1000
            // by default) has passed, the direction flips and the timestamp clears. swingAtMax
            // blocks a retrigger until the lower limit is reached.
            Date now = new Date();
            if(this.swingPauseStart.longValue() == 0L) {
               this.swingPauseStart = now.getTime();
            }

            if(now.getTime() - this.swingPauseStart > this.swingPauseMillis) {
               this.swingPauseStart = 0L;
               this.swingDirection = 1;
               this.swingAtMax = true;
               this.swingAtMin = false;
            }
         }

         float minAngle;
         if(this.screenSetting != 2 && this.screenSetting != 4) {
            minAngle = -35.0F;
         } else {
            minAngle = -24.0F;
            this.lager = 2.0F;
         }

         // Pause at the lower limit before turning back
         if(this.angleY <= minAngle && !this.swingAtMin) {
            // Mirrors the upper-limit handling. Setting swingAtMin re-arms the upper limit for the
            // next swing.
            Date now = new Date();
            if(this.swingPauseStart.longValue() == 0L) {
               this.swingPauseStart = now.getTime();
            }

            if(now.getTime() - this.swingPauseStart > this.swingPauseMillis) {
               this.swingPauseStart = 0L;
               this.swingDirection = -1;
               this.swingAtMin = true;
               this.swingAtMax = false;
            }
         }
      }

      int type = this.screenSetting;
      // Targeted swing runs only for screenSetting 2 or 4 with zoomScale below 1. State 1 waits
      // until lager has reached targetLager. It then steps angleY by rotateSpeed * 0.3, three
      // times the auto-swing rate, which is 0.9 degrees per frame at speed 3.
      if((type == 2 || type == 4) && this.zoomScale < 1.0F && (type == 2 || type == 4)) {
         int state = this.swingState;
         if(state == 1 && this.lager == this.targetLager) {
            float nextAngleY = this.angleY - this.rotateSpeed * this.swingDirection * 0.3F;
            this.angleY = nextAngleY;
            if(nextAngleY >= this.swingTargetAngleY && !this.swingAtMax) {
               this.swingAtMax = true;
               this.swingAtMin = false;
               this.swingDirection = 1;
               // After crossing swingTargetAngleY, angleY is floored. If that lands exactly on the
               // target, angleX steps by rotateSpeed * 0.3 toward swingTargetAngleX. swingState
               // becomes -2 once a step reaches or passes it.
               if((this.angleY = (float)Math.floor(nextAngleY)) == this.swingTargetAngleY) {
                  float currentAngleX = this.angleX;
                  float targetAngleX = this.swingTargetAngleX;
                  if(currentAngleX < targetAngleX && (this.angleX = (float)(currentAngleX + this.rotateSpeed * 0.1 * 3.0)) >= targetAngleX) {
                     this.swingState = -2;
                  }

                  float movedAngleX = this.angleX;
                  if(movedAngleX > targetAngleX && (this.angleX = movedAngleX - this.rotateSpeed * 0.1F * 3.0F) <= targetAngleX) {
                     this.swingState = -2;
                  }
               }
            }

            float currentAngleY = this.angleY;
            if(currentAngleY <= this.swingTargetAngleY && !this.swingAtMin) {
               this.swingAtMin = true;
               this.swingAtMax = false;
               this.swingDirection = -1;
               // Same as above for a crossing from above, except ceil is used, so a target below
               // the current angle can still match exactly.
               if((this.angleY = (float)Math.ceil(currentAngleY)) == this.swingTargetAngleY) {
                  float currentAngleX = this.angleX;
                  float targetAngleX = this.swingTargetAngleX;
                  if(currentAngleX < targetAngleX && (this.angleX = (float)(currentAngleX + this.rotateSpeed * 0.1 * 3.0)) >= targetAngleX) {
                     this.swingState = -2;
                  }

                  float movedAngleX = this.angleX;
                  if(movedAngleX > targetAngleX && (this.angleX = movedAngleX - this.rotateSpeed * 0.1F * 3.0F) <= targetAngleX) {
                     this.swingState = -2;
                  }
               }
            }
         } else if(state == 2) {
            float nextAngleY = this.angleY - this.rotateSpeed * this.swingDirection * 0.3F;
            this.angleY = nextAngleY;
            if(nextAngleY >= this.swingTargetAngleY && !this.swingAtMax) {
               this.swingAtMax = true;
               this.swingAtMin = false;
               this.swingDirection = 1;
               if((this.angleY = (float)Math.floor(nextAngleY)) == this.swingTargetAngleY) {
                  this.angleY = 0.0F;
                  this.swingState = -2;
               }
            }

            float currentAngleY = this.angleY;
            if(currentAngleY <= this.swingTargetAngleY && !this.swingAtMin) {
               this.swingAtMin = true;
               this.swingAtMax = false;
               this.swingDirection = -1;
               if((this.angleY = (float)Math.ceil(currentAngleY)) == this.swingTargetAngleY) {
                  this.angleY = 0.0F;
                  this.swingState = -2;
               }
            }
         }

         // Without auto-rotation these settings keep lager at 0.
         if(!this.autoRotate && this.lager != 0.0F) {
            this.lager = 0.0F;
         }
      }

      throw null;
   }

   public long initProgram() {
      // The shader reads .r from each single-channel texture. The constant terms fold in the 0.5
      // chroma bias: 1.4022 * 0.5 = 0.7011, 1.771 * 0.5 = 0.8855, and (0.3456 + 0.7145) * 0.5 =
      // 0.53005. Each channel is clamped to [0, 1]. Fragments whose texture y falls outside [0, 1]
      // are discarded.
      String fragmentSource = "uniform sampler2D Ytex;\n"
            + "uniform sampler2D Utex;\n"
            + "uniform sampler2D Vtex;\n"
            + "precision mediump float;  \n"
            + "varying vec4 VaryingTexCoord0; \n"
            + "vec4 color;\n"
            + "void main()\n"
            + "{\n"
            + "float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n"
            + "float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n"
            + "float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n"
            + "\n"
            + "color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n"
            + "color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n"
            + "color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n"
            + "color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n"
            + "color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n"
            + "color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n"
            + "if (VaryingTexCoord0.y > 1.0 || VaryingTexCoord0.y < 0.0) {\n"
            + "\tdiscard;\n"
            + "}\n"
            + "gl_FragColor = color;\n"
            + "}\n";
      // ShowMode 1 unrolls a cylinder. The angle from atan is moved into [0, 2pi) and becomes x =
      // radius * theta - pi * radius / 2 - 2pi * radius / 53. Modes 2 and 3 blend between the flat
      // and warped positions by percent. In mode 3 with BowlToCylinder set, vertices at z <= -0.97
      // get texture y 1.1, so the fragment shader discards them.
      String vertexSource = "uniform mat4 uMVPMatrix;   \n"
            + "uniform float ShowMode;   \n"
            + "uniform float modey;   \n"
            + "uniform float CylinderTwo; \n"
            + "uniform float CircleFour; \n"
            + "uniform float BowlToCylinder; \n"
            + "uniform float BowlToCylinder_NO; \n"
            + "uniform float percent;  \n"
            + "attribute vec4 vPosition;  \n"
            + "attribute vec4 myTexCoord; \n"
            + "uniform float radius; \n"
            + "vec4 tPosition; \n"
            + "const float pi = 3.1415926; \n"
            + "varying vec4 VaryingTexCoord0; \n"
            + "attribute vec2 TexCoordIn;\n"
            + "void main(){               \n"
            + "VaryingTexCoord0 = myTexCoord; \n"
            + "if(ShowMode==1.0) {\n"
            + "\ttPosition = uMVPMatrix * vPosition; \n"
            + "\tfloat c_4 = pi*radius/2.; \n"
            + "\tfloat theta = atan(tPosition.x, tPosition.z); \n"
            + "\tif(theta <= 0.0) { \n"
            + " \t  theta = 2.*pi + theta; \n"
            + " \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n"
            + "\t}else { \n"
            + " \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n"
            + "\t} \n"
            + "\ttPosition.y = tPosition.y - 1.11; \n"
            + "\ttPosition.y = CylinderTwo*tPosition.y*1.2; \n"
            + "} \n"
            + "else if(ShowMode==2.0) {   \n"
            + "\ttPosition = vPosition; \n"
            + "\tfloat x = tPosition.x; \n"
            + "\tfloat y = tPosition.y; \n"
            + "\tfloat zoom = radius/sqrt(radius*radius-y*y); \n"
            + "\ttPosition.x = -(1.+(zoom-1.)*percent)*x; \n"
            + "\ttPosition.y = y*(1.+modey*percent); \n"
            + "\ttPosition.y = tPosition.y + 0.000; \n"
            + "\ttPosition\t= uMVPMatrix * tPosition; \n"
            + "}\t\n"
            + "else if(ShowMode ==3.0) {   \n"
            + "if(BowlToCylinder == 1.0){\n"
            + " \tif(vPosition.z <= -0.97){ \n"
            + " \t\tVaryingTexCoord0.y = 1.1; \n"
            + "\t}\t\n"
            + "\t}\t\n"
            + "\ttPosition = vPosition; \n"
            + "\tfloat x = tPosition.x; \n"
            + "\tfloat y = tPosition.y; \n"
            + "\tfloat zoom = radius/sqrt(x*x+y*y); \n"
            + "  if(BowlToCylinder_NO == 0.0) {\n"
            + "\ttPosition.x = -(1.+(zoom-1.)*percent)*x; \n"
            + "\t}\t\n"
            + "  else  { \n"
            + "\ttPosition.x = (1.+(zoom-1.)*percent)*x; \n"
            + "\t}\t\n"
            + "\ttPosition.y = (1.+(zoom-1.)*percent)*y; \n"
            + "\ttPosition\t= uMVPMatrix * tPosition; \n"
            + "\ttPosition.y = tPosition.y + 0.5*tPosition.y*percent + 0.5*percent;\n"
            + "}\t\n";
      // With layout_type 0, gl_Position is vPosition unchanged, so the MVP matrix and mode
      // uniforms have no effect on the flat quad.
      if(this.layout_type == 0) {
         vertexSource = vertexSource + "gl_Position = vPosition; \n";
      } else {
         vertexSource = vertexSource + "if(ShowMode==1.0 || ShowMode==2.0 || ShowMode==3.0) {   \n"
               + "\tgl_Position = tPosition;   \n"
               + "}else { \n"
               + "\ttPosition = uMVPMatrix * vPosition;  \n"
               + "\ttPosition.x = -tPosition.x;  \n"
               + "tPosition.y = CircleFour*tPosition.y; \n"
               + "\tgl_Position = tPosition;  \n"
               + "}   \n";
      }

      // Closes main, which both vertex-shader variants leave open.
      vertexSource += "}  \n";
      int[] linkStatus = new int[1];
      this.vertexShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER);
      if(this.vertexShader == 0) {
         Logger.log("failed when compileShader(vertex)", 1, 0);
      }

      this.fragmentShader = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
      if(this.fragmentShader == 0) {
         Logger.log("failed when compileShader(fragment)", 1, 0);
      }

      this.program = GLES20.glCreateProgram();
      GLES20.glAttachShader(this.program, this.vertexShader);
      GLES20.glAttachShader(this.program, this.fragmentShader);
      GLES20.glLinkProgram(this.program);
      // On a failed link, releaseProgram deletes everything and resets the handles to 0.
      GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, linkStatus, 0);
      if(linkStatus[0] == 0) {
         this.releaseProgram();
      }

      this.vTexCoordHandle = GLES20.glGetAttribLocation(this.program, "myTexCoord");
      this.samplerHandles[0] = GLES20.glGetUniformLocation(this.program, "Ytex");
      this.samplerHandles[1] = GLES20.glGetUniformLocation(this.program, "Utex");
      this.samplerHandles[2] = GLES20.glGetUniformLocation(this.program, "Vtex");
      this.radiusHandle = GLES20.glGetUniformLocation(this.program, "radius");
      this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
      this.vPositionHandle = GLES20.glGetAttribLocation(this.program, "vPosition");
      this.percentHandle = GLES20.glGetUniformLocation(this.program, "percent");
      this.showModeHandle = GLES20.glGetUniformLocation(this.program, "ShowMode");
      this.modeyHandle = GLES20.glGetUniformLocation(this.program, "modey");
      // From here on, these four fields hold uniform locations instead of values.
      this.CylinderTwo = GLES20.glGetUniformLocation(this.program, "CylinderTwo");
      this.CircleFour = GLES20.glGetUniformLocation(this.program, "CircleFour");
      this.BowlToCylinder = GLES20.glGetUniformLocation(this.program, "BowlToCylinder");
      this.BowlToCylinder_NO = GLES20.glGetUniformLocation(this.program, "BowlToCylinder_NO");
      Logger.log(" ShowMode: " + this.showModeHandle + " VIEW_TYPE:" + this.layout_type + " screen_num:" + this.screenNum + "modey:" + this.modeyHandle, 1, 0);
      return 0L;
   }

   /**
    * Detaches both shaders before deleting the program and zeroes each handle, so a repeated call
    * does nothing. Like every GLES20 call here, it needs the GL context current on the calling
    * thread.
    */
   public long releaseProgram() {
      if(this.program != 0) {
         GLES20.glDetachShader(this.program, this.fragmentShader);
         GLES20.glDetachShader(this.program, this.vertexShader);
         GLES20.glDeleteProgram(this.program);
         this.program = 0;
      }

      if(this.fragmentShader != 0) {
         GLES20.glDeleteShader(this.fragmentShader);
         this.fragmentShader = 0;
      }

      if(this.vertexShader != 0) {
         GLES20.glDeleteShader(this.vertexShader);
         this.vertexShader = 0;
      }

      return 0L;
   }

   public int drawFrame(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height) {
      // The clear runs before glClearColor. The color set here applies to the next clear, and
      // onSurfaceCreated has already set the same black.
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      GLES20.glUseProgram(this.program);
      yBuffer.position(0);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      this.uploadTexture(this.textures[0], width, height, yBuffer);
      uBuffer.position(0);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      // Chroma planes are half size in each axis, so 640x480 gives 320x240. The shift rounds down,
      // so an odd width of 641 also gives 320.
      int chromaWidth = width >> 1;
      int chromaHeight = height >> 1;
      this.uploadTexture(this.textures[1], chromaWidth, chromaHeight, uBuffer);
      vBuffer.position(0);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
      this.uploadTexture(this.textures[2], chromaWidth, chromaHeight, vBuffer);
      // Sampler i is bound to texture unit i, matching the units the planes were just uploaded to.
      GLES20.glUniform1i(this.samplerHandles[0], 0);
      GLES20.glUniform1i(this.samplerHandles[1], 1);
      GLES20.glUniform1i(this.samplerHandles[2], 2);
      if(this.layout_type == 0) {
         this.vertexBuffer.position(0);
         GLES20.glEnableVertexAttribArray(this.vPositionHandle);
         // Four floats per position and four per texture coordinate, drawn from the direct buffers
         // filled by initBuffers.
         GLES20.glVertexAttribPointer(this.vPositionHandle, 4, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
         this.texCoordBuffer.position(0);
         GLES20.glEnableVertexAttribArray(this.vTexCoordHandle);
         GLES20.glVertexAttribPointer(this.vTexCoordHandle, 4, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
         // A triangle strip draws the 4 vertices as two triangles.
         GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
         GLES20.glDisableVertexAttribArray(this.vPositionHandle);
         GLES20.glDisableVertexAttribArray(this.vTexCoordHandle);
      } else {
         // Every layout other than 0 is drawn through the per-mode view update.
         this.updateScreen(this.displayMode, this.screenNum);
      }

      return 0;
   }

   /**
    * Each call re-specifies the whole image. GL_LUMINANCE with unsigned bytes stores one byte per
    * texel, which the shader reads as .r. Clamp-to-edge wrapping with linear filtering and no
    * mipmaps is what ES 2.0 needs for textures whose sizes are not powers of two.
    */
   public int uploadTexture(int currentTexture, int width, int height, Buffer dataBuffer) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, dataBuffer);
      return 0;
   }

   public int initBuffers() {
      // The buffers are direct and in native order because glVertexAttribPointer reads their
      // memory in place, at 4 bytes per float. Position is reset to 0 after put so GL reads from
      // the first float.
      this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.texCoordBuffer.put(this.texCoords).position(0);
      this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.vertexBuffer.put(this.vertices).position(0);
      return 0;
   }

   public void setScreenType(int screenType) {
      // Ignored unless layout_type is 1.
      if(this.layout_type == 1) {
         this.screenSetting = screenType;
      }

   }

   int updateFrame(byte[] frameBuffer, int width, int height) {
      // Shares the instance lock with onDrawFrame, so planes are never rewritten while a draw is
      // uploading them.
      synchronized(this) {
         // A zero width or height returns 0 and leaves the buffers untouched. Any other size
         // returns 1.
         if(width != 0 && height != 0) {
            // 检查宽高是否与之前一致，不一致就新建
            if(width != this.frameWidth || height != this.frameHeight) {
               // Buffers are reallocated only when the size changes. At 640x480, Y takes 307200
               // bytes and each chroma plane takes 76800. frameBuffer must hold at least width *
               // height * 3 / 2 bytes, or put throws IndexOutOfBoundsException.
               this.frameWidth = width;
               this.frameHeight = height;
               this.bufferY = ByteBuffer.allocate(width * height);
               this.bufferU = ByteBuffer.allocate(this.frameWidth * this.frameHeight / 4);
               this.bufferV = ByteBuffer.allocate(this.frameWidth * this.frameHeight / 4);
               if(this.layout_type != 0) {
                  throw null;
               }
            }

            // 拆分 y,u,v 分量
            if (this.bufferY != null) {
               this.bufferY.position(0);
               this.bufferY.put(frameBuffer, 0, this.frameWidth * this.frameHeight);
               this.bufferY.position(0);
            }

            if (this.bufferU != null) {
               this.bufferU.position(0);
               // U is read from offset width * height * 5 / 4 and V from offset width * height, so
               // the V plane directly follows Y and U comes after it, the layout of YV12.
               this.bufferU.put(frameBuffer, this.frameWidth * this.frameHeight * 5 / 4, this.frameWidth * this.frameHeight / 4);
               this.bufferU.position(0);
            }

            if (this.bufferV != null) {
               this.bufferV.position(0);
               this.bufferV.put(frameBuffer, this.frameWidth * this.frameHeight, this.frameWidth * this.frameHeight / 4);
               this.bufferV.position(0);
            }

            // Marks a fresh frame, so the next draw does not sleep.
            this.frameWaiting = false;
            return 1;
         } else {
            return 0;
         }
      }
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      // Clears the color buffer only. The depth buffer is cleared later in drawFrame.
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      synchronized(this) {
         // Nothing is drawn until updateFrame has supplied a frame at the current size.
         if(this.frameWidth != 0 && this.frameHeight != 0 && this.bufferY != null && this.bufferU != null && this.bufferV != null) {
            // A waiting frame means the same data would be drawn again, so the render thread
            // sleeps briefly first.
            if(this.frameWaiting) {
               try {
                  if(this.showModeHandle == 1) {
                     Thread.sleep(1L);
                  } else {
                     Thread.sleep(10L);
                  }
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            this.frameWaiting = true;
            gl.glViewport(this.viewportX, this.viewportY, this.surfaceWidth, this.surfaceHeight);
            this.drawFrame(this.bufferY, this.bufferU, this.bufferV, this.frameWidth, this.frameHeight);
         }
      }
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int surfaceWidth, int surfaceHeight) {
      Logger.log("onSurfaceChanged    paramInt1:" + surfaceWidth + " paramInt2:" + surfaceHeight, 1, 0);
      this.frameWidth = 0;
      this.surfaceWidth = surfaceWidth;
      this.surfaceHeight = surfaceHeight;
      gl.glViewport(this.viewportX, this.viewportY, surfaceWidth, surfaceHeight);
   }

   @Override
   public void onSurfaceCreated(GL10 unused, EGLConfig config) {
      Logger.log("onSurfaceCreated", 1, 0);
      // A new surface usually comes with a new GL context, which has lost earlier textures and
      // programs. So they are all recreated here, and frameWidth is reset to force new plane
      // buffers.
      this.frameWidth = 0;
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      GLES20.glGenTextures(3, this.textures, 0);
      this.initProgram();
      this.initBuffers();
   }
}
