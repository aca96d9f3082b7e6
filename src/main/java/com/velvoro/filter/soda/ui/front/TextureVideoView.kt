/*
 * Plays a muted video on a TextureView and restarts it at each completion, so it loops.
 * setVideoUri builds a ResumableMediaPlayer and prepares it asynchronously, while the
 * SurfaceTextureListener callbacks attach and detach a Surface. Playback starts only once the
 * player is prepared and a surface is attached, triggered by whichever of the two happens last.
 * pausePlayback and resumePlayback follow the host's lifecycle, and release frees the surface and
 * the player together.
 */
package com.velvoro.filter.soda.ui.front

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.velvoro.filter.camera_common.util.Logger

class TextureVideoView : TextureView,
  MediaPlayer.OnCompletionListener,
  MediaPlayer.OnErrorListener,
  MediaPlayer.OnInfoListener,
  MediaPlayer.OnPreparedListener,
  TextureView.SurfaceTextureListener {
  private val tag = TextureVideoView::class.java.simpleName
  private var videoUri: Uri? = null
  private var player: ResumableMediaPlayer? = null
  /**
   * Wraps the current SurfaceTexture. It is null before the texture is available and after the
   * texture is destroyed or released.
   */
  private var surface: Surface? = null

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  init {
    // Registering itself lets surface availability drive attachSurface and detachSurface on the
    // player.
    surfaceTextureListener = this
  }

  fun setVideoUri(videoUri: Uri?) {
    this.videoUri = videoUri
    // Call this before the texture becomes available: the new player only gets a surface from
    // onSurfaceTextureAvailable.
    preparePlayer()
  }

  fun pausePlayback() {
    player?.pauseIfPlaying()
  }

  fun resumePlayback() {
    player?.resume()
  }

  fun release() {
    releaseSurface()
    releasePlayer()
  }

  override fun onSurfaceTextureSizeChanged(
    surfaceTexture: SurfaceTexture,
    width: Int,
    height: Int
  ) {
  }

  override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
  }

  override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
    player?.detachSurface()
    releaseSurface()
    // Returning true lets TextureView release the SurfaceTexture itself.
    return true
  }

  override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
    // A null texture leaves the field as it was, possibly null, and that value is what gets
    // attached.
    surfaceTexture?.let { surface = Surface(it) }
    // If the player is already prepared, attaching starts playback here. Otherwise onPrepared
    // starts it later.
    player?.attachSurface(surface)
  }

  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    // The flag is set first so a later attachSurface or resume sees the prepared state. start here
    // runs whether or not a surface is attached yet.
    player?.prepared = true
    mediaPlayer?.start()
  }

  override fun onCompletion(mediaPlayer: MediaPlayer?) {
    // Calling start from the completed state plays again from the beginning, which makes the clip
    // loop.
    mediaPlayer?.start()
  }

  override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {
      MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> Logger.debug(tag, "Data source is not supported")
      MediaPlayer.MEDIA_ERROR_MALFORMED -> Logger.debug(tag, "Data source malformed")
      MediaPlayer.MEDIA_ERROR_IO -> Logger.debug(tag, "Data source error")
      MediaPlayer.MEDIA_ERROR_TIMED_OUT -> Logger.debug(tag, "Data loading time out!")
      MediaPlayer.MEDIA_ERROR_UNKNOWN -> Logger.debug(tag, "Media error occurred and is unknown")
      else -> Logger.debug(tag, "Unknown error ($what:$extra)")
    }
    // Returning true marks the error handled, so MediaPlayer does not call the completion
    // listener, which would start the errored player again.
    return true
  }

  override fun onInfo(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {
      MediaPlayer.MEDIA_INFO_BUFFERING_START -> Logger.debug(tag, "Start of media buffering.")
      MediaPlayer.MEDIA_INFO_BUFFERING_END -> Logger.debug(tag, "End of media buffering.")
      MediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> Logger.debug(tag, "Stream is not seekable.")
      MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> Logger.debug(tag, "Media is not properly interleaved.")
      MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> {
        Logger.debug(tag, "Media is too complex to decode it fast enough.")
      }
      MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> Logger.debug(tag, "New set of metadata is available.")
      MediaPlayer.MEDIA_INFO_UNKNOWN -> Logger.debug(tag, "Unknown playback info ($what:$extra).")
      else -> Logger.debug(tag, "Unknown playback info ($what:$extra).")
    }
    return false
  }

  private fun preparePlayer() {
    player = ResumableMediaPlayer().apply {
      // Zero volume on both channels keeps the background clip silent.
      setVolume(0f, 0f)
      setOnPreparedListener(this@TextureVideoView)
      setOnCompletionListener(this@TextureVideoView)
      setOnErrorListener(this@TextureVideoView)
      setOnInfoListener(this@TextureVideoView)
      // With a null URI the player gets its listeners but is never prepared, so resume and
      // attachSurface never start it.
      videoUri?.let {
        setDataSource(context, it)
        prepareAsync()
      }
    }
  }

  private fun releaseSurface() {
    surface?.release()
    surface = null
  }

  private fun releasePlayer() {
    // The player's surface is cleared before release. Nulling the field turns later pausePlayback
    // and resumePlayback calls into no-ops.
    player?.setSurface(null)
    player?.release()
    player = null
  }

  /**
   * Tracks whether a surface is attached so resume never starts without one, and whether the
   * player is prepared so neither starts it before onPrepared; methods synchronize on the player
   * instance.
   */
  class ResumableMediaPlayer : MediaPlayer() {
    private var surfaceReady = false
    /**
     * Set from the view's onPrepared and never reset to false.
     */
    var prepared = false

    @Synchronized
    fun resume() {
      // All three conditions are needed. For example, a resume after the surface was destroyed
      // does nothing until attachSurface restarts playback.
      if (prepared && surfaceReady && !isPlaying) start()
    }

    @Synchronized
    fun pauseIfPlaying() {
      if (isPlaying) pause()
    }

    @Synchronized
    fun attachSurface(surface: Surface?) {
      setSurface(surface)
      surfaceReady = true
      if (prepared && !isPlaying) start()
    }

    @Synchronized
    fun detachSurface() {
      // Pauses before clearing the surface. surfaceReady set to false then stops resume from
      // restarting playback until a new surface is attached.
      if (isPlaying) pause()
      setSurface(null)
      surfaceReady = false
    }
  }
}
