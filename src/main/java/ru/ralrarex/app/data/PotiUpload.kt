package ru.ralrarex.app.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Upload an audio file to the Poti library (api/library.php?action=upload).
 * Streams the file as a multipart body so large files aren't loaded into memory.
 */
internal suspend fun uploadPoti(
  context: Context,
  uri: Uri,
  displayName: String,
  mimeType: String,
  onProgress: (sent: Long, total: Long) -> Unit,
): Result<PotiTrack> = runCatching {
  // Stage the content:// stream into a private cache file first — we need its
  // length up-front for the progress bar and the fixed-length HTTP body.
  val temp = File(context.cacheDir, "poti_upload.tmp")
  context.contentResolver.openInputStream(uri)?.use { input ->
    temp.outputStream().use { output -> input.copyTo(output) }
  } ?: throw IOException("Не удалось прочитать файл")
  val total = temp.length()
  val boundary = "----FmbPoti" + System.currentTimeMillis()
  // Quotes are removed so the name cannot end the quoted filename value early.
  val fileName = displayName.ifBlank { "track.mp3" }.replace("\"", "")
  val contentType = mimeType.ifBlank { "audio/mpeg" }
  val head = (
    "--$boundary\r\n" +
      "Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n" +
      "Content-Type: $contentType\r\n\r\n"
    ).toByteArray(Charsets.UTF_8)
  val tail = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
  val body = head.size + total + tail.size

  val conn = (URL(PotiRepository.baseUrl() + "api/library.php?action=upload")
    .openConnection() as HttpURLConnection).apply {
    connectTimeout = 15_000
    readTimeout = 120_000
    requestMethod = "POST"
    doOutput = true
    // The declared length must equal head, file and tail bytes exactly; with fixed-length
    // streaming, any mismatch makes the request fail.
    setFixedLengthStreamingMode(body.toInt())
    setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    // The token header is sent only when the provider returns a non-blank value.
    PotiRepository.tokenProvider?.invoke()?.takeIf { it.isNotBlank() }
      ?.let { setRequestProperty("X-FMB-Token", it) }
  }
  try {
    conn.outputStream.use { out ->
      out.write(head)
      val buffer = ByteArray(65_536)
      var sent = 0L
      FileInputStream(temp).use { input ->
        while (true) {
          val n = input.read(buffer)
          // read returns -1 at end of file.
          if (n <= 0) break
          out.write(buffer, 0, n)
          sent += n
          // Reports file bytes only, not the multipart head or tail, so sent reaches total when
          // the file is fully written.
          onProgress(sent, total)
        }
      }
      out.write(tail)
      out.flush()
    }
    val text = PotiRepository.read(conn)
    JSONObject(text).optJSONObject("track")?.let(PotiRepository::trackFrom)
      ?: throw IOException("Сервер не вернул трек")
  } finally {
    // Runs on success and failure, so a failed upload leaves no cached copy.
    temp.delete()
  }
}
