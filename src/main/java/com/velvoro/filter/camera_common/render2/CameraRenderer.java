/*
 * Shows camera frames from a SurfaceTexture on a GLSurfaceView through a GL filter chain, and
 * serves screen readbacks and thumbnail captures. onSurfaceCreated builds the filters and the
 * external input texture. onSurfaceChanged sizes the cropped offscreen textures using
 * updateMatrices. onDrawFrame runs queued tasks and draws the primary filter into offscreen
 * history textures, optionally showing a delayed one. It then draws through the overlay or output
 * filter to the screen, latches the next camera image, and serves at most one readback and one
 * capture. frameAvailable is shared with the camera callback under the renderer's lock.
 */
package com.velvoro.filter.camera_common.render2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.velvoro.filter.camera_common.GlInfo;
import com.velvoro.filter.camera_common.util.GlUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.filter.GlFilter;
import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.render.AspectRatios;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
  public static final String TAG = "CameraRenderer";

  private static float DEFAULT_SIZE = 40.0f;

  public enum OutputMode {
    CUBE_OES,
    CUBE_2D,
    TEXTURE_0,
    TEXTURE_90,
    TEXTURE_180,
    TEXTURE_270
  }

  /**
   * External OES texture that the SurfaceTexture streams camera images into; it is recreated with
   * each new GL context.
   */
  protected int[] inputTextures;
  /**
   * Intermediate texture of outputWidth x outputHeight that receives the filtered image before it
   * is drawn to the screen.
   */
  protected int[] outputTextures;

  protected GlFilter primaryFilter;
  protected GPUImageFilter outputFilter;

  protected TextureFilter overlayFilter;

  protected SurfaceTexture surfaceTexture;

  /**
   * Set last in onSurfaceCreated, so onDrawFrame does nothing until the filters and the input
   * texture exist.
   */
  protected boolean ready;
  /**
   * Set in onFrameAvailable and cleared on the GL thread, both under this object's lock.
   */
  protected boolean frameAvailable;


  // 장면 캡쳐 처리.
  protected Queue<ReadbackRequest> readbackQueue;
  protected Queue<CaptureRequest> captureQueue;


  /**
   * Tasks run on the GL thread at the start and at the end of each onDrawFrame; see runQueue.
   */
  protected Queue<Runnable> preDrawQueue;
  protected Queue<Runnable> postDrawQueue;

  protected float clearRed;
  protected float clearGreen;
  protected float clearBlue;
  protected float clearAlpha;

  protected int surfaceWidth;
  protected int surfaceHeight;

  protected int imageWidth;
  protected int imageHeight;

  /**
   * Full-quad positions for the offscreen passes; displayVertexBuffer is used only for the final
   * on-screen pass.
   */
  protected FloatBuffer vertexBuffer;
  protected FloatBuffer displayVertexBuffer;

  /**
   * Texture coordinates for the camera input, rotated, flipped and cropped by updateMatrices.
   */
  protected FloatBuffer textureBuffer;
  protected FloatBuffer displayTextureBuffer;

  /**
   * Size of the offscreen textures after cropping, set by updateMatrices from the image size.
   */
  protected int outputWidth;
  protected int outputHeight;

  protected RenderListener renderListener;

  /**
   * Holds bufferCount + 1 targets: slots 0..bufferCount-1 hold delayed history frames, and slot
   * bufferCount is the direct target when there is no delay.
   */
  private int[] frameTextures;
  /**
   * A single framebuffer whose color attachment is switched between history slots and the output
   * texture.
   */
  private int[] frameBuffers;


  /**
   * Number of frames the display lags behind the camera; 0 draws each frame straight through.
   */
  private int bufferCount;
  /**
   * Slot indices of drawn history frames, oldest first.
   */
  private ArrayDeque<Integer> historyQueue;
  /**
   * Slot that the next history frame is drawn into, cycling through 0..bufferCount-1.
   */
  private int historyIndex;
  /**
   * Rotation and flips applied to the input texture coordinates in updateMatrices.
   */
  private Rotation rotation;
  private boolean flipHorizontal;
  private boolean flipVertical;

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    GlInfo.query(gl);

    // GL 필터 초기화.
    initFilters();
    createInputTexture();

    GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    // The listener receives the SurfaceTexture just created, which replaced any earlier one.
    if (renderListener != null) {
      renderListener.onSurfaceReady(surfaceTexture);
    }

    ready = true;
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    surfaceWidth = width;
    surfaceHeight = height;

    renderListener.onSizeChanged(width, height, this);

    // updateMatrices must run first: it sets outputWidth and outputHeight, which size the textures
    // created below.
    updateMatrices();
    // Textures of the previous size are freed before the new ones are made.
    deleteTextures();

    // source texture를 생성합니다.
    outputTextures = GlUtils.createTexture(outputWidth, outputHeight);
    frameTextures = GlUtils.createTextures(outputWidth, outputHeight, bufferCount + 1);
    frameBuffers = GlUtils.createFramebuffers(1);

    // 버퍼의 히스토리를 다시 설정합니다.
    historyQueue.clear();
    // Old slot indices refer to the deleted textures, so the delay restarts from an empty queue.
    historyIndex = 0;

    GLES20.glViewport(0, 0, width, height);
    primaryFilter.setOutputSize(outputWidth, outputHeight);
    outputFilter.onOutputSizeChanged(outputWidth, outputHeight);


    if (overlayFilter != null) {
      overlayFilter.setOutputSize(outputWidth, outputHeight);
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (!ready) {
      return;
    }

    // event queue가 먼저 실행됩니다.
    runQueue(preDrawQueue);

    int imageTexture = -1;
    boolean filterFrame = false;

    // Example with bufferCount 3: frames one to three are only drawn into slots 0, 1 and 2. On
    // frame four the queue holds three, so slot 0 is polled and shown, and then the new frame is
    // drawn into slot 0 below. The screen therefore lags three frames.
    if (bufferCount > 0) {

      // 히스토리 큐가 가득 찬 뒤에만 지연된 프레임을 사용합니다.
      if (historyQueue.size() < bufferCount) {
      } else {
        // queue에 앞에 있는것을 가져옵니다.
        int index = historyQueue.poll();
        imageTexture = frameTextures[index];
        filterFrame = true;
      }
    } else {
      // Without delay, the primary filter renders the camera image into the spare slot
      // bufferCount, and that result is shown at once.
      GLES20.glViewport(0, 0, outputWidth, outputHeight);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
      bindHistoryFrame(bufferCount);

      primaryFilter.onDraw(inputTextures[0], vertexBuffer, textureBuffer);
      imageTexture = frameTextures[bufferCount];
      filterFrame = true;
    }

    if (filterFrame) {
      GLES20.glViewport(0, 0, outputWidth, outputHeight);


      // 출력 텍스처를 프레임버퍼에 연결하여 필터 결과를 그립니다.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);

      // The same framebuffer may still have a frame slot attached, so the output texture must be
      // attached here before drawing.
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
          GLES20.GL_TEXTURE_2D, outputTextures[0], 0);


      // filter 색상을 씌어 줍니다.
      if (overlayFilter != null) {
        overlayFilter.setTextureId(frameBuffers[0]);
        overlayFilter.setMode(outputTextures[0]);
        overlayFilter.onDraw(imageTexture, vertexBuffer, displayTextureBuffer);
      } else {
        outputFilter.onDraw(imageTexture, vertexBuffer, displayTextureBuffer);
      }


      // 결과 텍스처를 화면에 그립니다.
      GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      outputFilter.onDraw(outputTextures[0], displayVertexBuffer, displayTextureBuffer);

      // Cleared so that the history draw below also runs on frames that showed a delayed slot; the
      // slot just shown is then overwritten.
      filterFrame = false;
    }

    if (bufferCount > 0) {
      if (!filterFrame) {
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        // The new camera frame goes into the current slot, and its index joins the tail of the
        // queue.
        bindHistoryFrame(historyIndex);

        primaryFilter.onDraw(inputTextures[0], vertexBuffer, textureBuffer);
        historyQueue.offer(historyIndex);
      }

      historyIndex++;
      // Wraps historyIndex back to 0 after bufferCount - 1.
      if (historyIndex % bufferCount == 0) {
        historyIndex = 0;
      }
    }


    // Latching after the draw means the image taken here is what the next onDrawFrame filters;
    // updateTexImage needs this GL thread's context.
    synchronized (this) {
      if (frameAvailable) {
        surfaceTexture.updateTexImage();
        frameAvailable = false;
      }
    }

    // Readbacks run after drawing, so they read the frame just shown.
    processReadback();
    processCaptureRequest();
    // Tasks for after drawing see this frame drawn and read.
    runQueue(postDrawQueue);
  }

  @Override
  public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
    // May be called off the GL thread, so it only flags the frame and leaves updateTexImage to
    // onDrawFrame.
    frameAvailable = true;

    if (renderListener != null) {
      renderListener.onFrameAvailable();
    }
  }

  protected void initFilters() {
    String version = GLES20.glGetString(GLES20.GL_VERSION);
    if (version != null) {
      Logger.debug(TAG, "OpenGL ES version: " + version);
    }

    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

    // A filter left initialized from an earlier context is destroyed and then built again in the
    // current one.
    if (primaryFilter.isInitialized()) {
      primaryFilter.destroy();
    }
    primaryFilter.init();

    if (outputFilter.isInitialized()) {
      outputFilter.destroy();
    }
    outputFilter.init();

    if (overlayFilter != null) {
      if (overlayFilter.isInitialized()) {
        overlayFilter.destroy();
      }
      overlayFilter.init();
    }
  }

  private void createInputTexture() {
    // A new GL context replaces the texture that the previous one fed.
    if (surfaceTexture != null) {
      surfaceTexture.release();
    }
    inputTextures = GlUtils.createOesTexture();

    surfaceTexture = new SurfaceTexture(inputTextures[0]);
    surfaceTexture.setOnFrameAvailableListener(this);
  }

  /**
   * Null fields mark resources already deleted, so a second call does nothing.
   */
  protected void deleteTextures() {
    if (outputTextures != null) {
      GLES20.glDeleteTextures(outputTextures.length, outputTextures, 0);
      outputTextures = null;
    }
    if (frameTextures != null) {
      GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
      frameTextures = null;
    }
    if (frameBuffers != null) {
      GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
      frameBuffers = null;
    }
  }

  /**
   * Reads the on-screen image as a bitmap, cropped to a centered square for ratio_1_1. Example: a
   * 1080x1920 surface gives a 1080x1080 read starting 420 rows from the top.
   */
  public Bitmap readBitmap(AspectRatios.AspectRatio ratioMode) {
    int width = surfaceWidth, height = surfaceHeight,
        x = 0, y = 0;

    if (ratioMode == AspectRatios.AspectRatio.ratio_1_1) {
      height = width;
      y = (surfaceHeight - surfaceWidth) / 2;

    }

    int[] pixels = new int[width * height];
    // rgb를 얻을 때 사용.
    int[] bitmapSource = readPixels(x, y, width, y + height);

    // 위아래를 뒤집고 R, B 채널을 서로 바꿉니다.
    for (int i = 0; i < height; i++) {
      int sourceRow = i * width;
      int targetRow = (height - i - 1) * width;

      for (int j = 0; j < width; j++) {
        int pixel = bitmapSource[sourceRow + j];


        // glReadPixels writes R,G,B,A bytes, which a little-endian int reads as 0xAABBGGRR;
        // swapping bits 0-7 with bits 16-23 gives the 0xAARRGGBB that ARGB_8888 expects.
        int blue = pixel >> 16 & 0xff;
        int red = pixel << 16 & 0xff0000;
        pixels[targetRow + j] = pixel & 0xff00ff00 | red | blue;
      }
    }

    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Example: top 420 and bottom 1500 on a 1920-high surface read 1080 rows starting at GL row 420.
   */
  private int[] readPixels(int left, int top, int right, int bottom) {
    int width = right - left;
    int height = bottom - top;
    int size[] = new int[width * height];
    IntBuffer buffer = IntBuffer.wrap(size);
    buffer.position(0);
    // 위쪽 기준 화면 좌표를 아래쪽 기준 GL 좌표로 바꿔 픽셀을 읽습니다.
    GLES20.glReadPixels(left, surfaceHeight - bottom, width, height,
        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    return size;
  }

  private void processReadback() {
    // Binds the screen, as the history frame may still be bound, so the readback reads what was
    // displayed.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    if (readbackQueue.isEmpty()) {
      return;
    }

    // Only one request is served per frame; the rest wait for later frames.
    ReadbackRequest readbackRequest = readbackQueue.poll();
    readbackRequest.callback.onStart();

    Bitmap bitmap = readScaledBitmap(0, 0, surfaceWidth, surfaceHeight, readbackRequest.scale);
    readbackRequest.callback.onBitmap(bitmap);
  }

  private void processCaptureRequest() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    if (captureQueue.isEmpty()) {
      return;
    }

    // Only one capture is served per frame.
    CaptureRequest captureRequest = captureQueue.poll();

    captureRequest.readbackCallback.onStart();
    captureRequest.captureCallback.onStart();


    // 지정 크기의 정사각형 썸네일을 만듭니다.
    Bitmap bitmap = readBitmap(captureRequest.ratioMode);
    // Scales to the width size while keeping the aspect ratio: 1080x1920 at size 300 gives
    // 300x533, and rows 116 to 415 are then cut out for the square.
    int scaledHeight = bitmap.getHeight() * captureRequest.size / bitmap.getWidth();
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, captureRequest.size, scaledHeight, false);

    Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0,
        (scaledHeight - captureRequest.size) / 2,
        captureRequest.size, captureRequest.size);
    captureRequest.readbackCallback.onBitmap(croppedBitmap);

    // The full-size bitmap, not the thumbnail, is rotated by rotation degrees about the origin and
    // then mirrored.
    Matrix matrix = new Matrix();
    matrix.postRotate(captureRequest.rotation, 0, 0);

    if (captureRequest.flipHorizontal) {
      matrix.postScale(-1, 1);
    }
    if (captureRequest.flipVertical) {
      matrix.postScale(1, -1);
    }

    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    captureRequest.captureCallback.onBitmap(bitmap);
  }

  // 화면 중앙의 절반 영역을 읽어 지정한 너비로 축소합니다.
  private Bitmap readScaledBitmap(int x, int y, int width, int height, int scaledSize)
      throws OutOfMemoryError {
    width /= 2;
    height /= 2;

    x = width / 2;
    y = height / 2;

    float scaleFactor = 1.0f * height / width;
    int heightScaled = (int) (scaledSize * scaleFactor);
    int[] array = new int[width * height];
    int[] array2 = new int[scaledSize * heightScaled];

    IntBuffer buffer = IntBuffer.wrap(array);
    buffer.position(0);

    float mulX = 1.0f * width / scaledSize;
    float mulY = 1.0f * height / heightScaled;

    try {
      GLES20.glReadPixels(x, y, width, height,
          GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
      for (int i = 0; i < heightScaled; i++) {
        // Each row starts on a whole source row.
        int sourceRow = (int) (i * mulY) * width;
        // Rows are written bottom-up to turn GL's bottom-first order upright, with
        // nearest-neighbour sampling.
        int targetRow = (heightScaled - i - 1) * scaledSize;

        for (int j = 0; j < scaledSize; j++) {
          int pixel = array[(int) (sourceRow + j * mulX)];
          int blue = pixel >> 16 & 0xff;
          int red = pixel << 16 & 0xff0000;

          array2[targetRow + j] = pixel & 0xff00ff00 | red | blue;
        }
      }
    } catch (GLException e) {
      return null;
    }

    // RGB_565 drops the alpha channel.
    return Bitmap.createBitmap(array2, scaledSize, heightScaled, Bitmap.Config.RGB_565);
  }

  protected void runQueue(Queue<Runnable> queue) {
    // The queue's lock is held while draining, so tasks that a task adds on this thread also run
    // in this same drain.
    synchronized (queue) {
      while (!queue.isEmpty()) {
        queue.poll().run();
      }
    }
  }

  /**
   * Fills the vertex and texture buffers and the output size so the camera image is center-cropped
   * to the surface aspect. Example: a 1080x1920 surface at ROTATION_90 with a 1280x960 image gives
   * scale 1.5 and a scaled size of 1920x1440. That yields offsetX 0, offsetY 0.125 and an output
   * of 720x1280.
   */
  protected void updateMatrices() {
    float outputWidth = surfaceWidth;
    float outputHeight = surfaceHeight;


    // A quarter-turn swaps the sides that the image must cover.
    if (rotation == Rotation.ROTATION_270 ||
        rotation == Rotation.ROTATION_90) {
      outputWidth = surfaceHeight;
      outputHeight = surfaceWidth;
    }

    // Taking the larger ratio makes the image cover the whole output, overflowing on one axis.
    float scale = Math.max(outputWidth / imageWidth, outputHeight / imageHeight);

    float scaledImageWidth = imageWidth * scale;
    float scaledImageHeight = imageHeight * scale;

    int scaledWidth = Math.round(scaledImageWidth);
    int scaledHeight = Math.round(scaledImageHeight);


    //  surface 안의 view와 카메라에 의해 보여지는 texture vertex
    float[] cube = GlUtils.VERTEX_COORDS;
    float[] textureCoordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

    // Fraction of the texture trimmed from each side: 0 on the axis that fits, and 0.125 when the
    // scaled side is 4/3 of the output.
    float offsetX = (1.0f - 1.0f / (scaledWidth / outputWidth)) / 2.0f;
    float offsetY = (1.0f - 1.0f / (scaledHeight / outputHeight)) / 2.0f;

    float[] finalCoordinates = new float[]{
        adjustCoord(textureCoordinates[0], offsetX), adjustCoord(textureCoordinates[1], offsetY),
        adjustCoord(textureCoordinates[2], offsetX), adjustCoord(textureCoordinates[3], offsetY),
        adjustCoord(textureCoordinates[4], offsetX), adjustCoord(textureCoordinates[5], offsetY),
        adjustCoord(textureCoordinates[6], offsetX), adjustCoord(textureCoordinates[7], offsetY)
    };

    vertexBuffer.clear();
    vertexBuffer.put(cube).position(0);

    textureBuffer.clear();
    textureBuffer.put(finalCoordinates).position(0);

    // The output size is the image size with width and height swapped, minus the trimmed share on
    // each axis.
    this.outputWidth = imageHeight;
    this.outputHeight = imageWidth;

    this.outputWidth -= (int) (2.0f * offsetY * this.outputWidth);
    this.outputHeight -= (int) (2.0f * offsetX * this.outputHeight);
  }

  /**
   * Attaches a frame slot as the color target of the bound framebuffer; callers bind
   * frameBuffers[0] first.
   */
  private void bindHistoryFrame(int index) {
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, frameTextures[index], 0);
  }

  /**
   * Maps a corner coordinate of 0 to offset and any other value to 1 - offset; with offset 0.125
   * the sampled range becomes 0.125..0.875.
   */
  protected float adjustCoord(float coord, float offset) {
    return coord == 0.0f ? offset : 1.0f - offset;
  }

  /**
   * onSizeChanged arrives before the output size is recomputed; onFrameAvailable arrives from the
   * SurfaceTexture callback while the renderer's lock is held.
   */
  public interface RenderListener {
    void onSurfaceReady(SurfaceTexture surfaceTexture);

    void onSizeChanged(int width, int height, CameraRenderer renderer);

    void onFrameAvailable();
  }
}
