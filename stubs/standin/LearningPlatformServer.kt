/*
 * Stand-in for the learning platform server, which can't be had here: serves the files of a folder
 * over HTTP on 127.0.0.1, at the given port (0: any free one). A missing file answers 404.
 */
package standin

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class LearningPlatformServer(folder: File, port: Int = 0) : AutoCloseable {

    private val root = folder.canonicalFile
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path).canonicalFile
            val body = if (file.isFile && file.startsWith(root)) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        /** Arguments: the folder (default stubs/sample-data) and the port (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LearningPlatformServer(File(args.getOrElse(0) { "stubs/sample-data" }), args.getOrElse(1) { "8080" }.toInt())
            println("Serving at ${server.url}")
        }
    }
}
