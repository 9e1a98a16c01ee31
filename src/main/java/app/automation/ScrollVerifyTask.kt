/*
 * Holds a deferred continuation whose behaviour depends on the constructor used: each constructor
 * sets mode and stores its arguments in shared untyped fields, and invoke casts them back for that
 * mode. In modes 0 and 1, p1 is a Boolean. Mode 0 hands it to a WebViewTask, while mode 1 either
 * ends the request with URL_NOT_ALLOWED or hands on to PageTask; both post their task on the
 * tool's tertiary handler. In mode 2, p1 is the check result map: the task deletes a temporary
 * file, finds the single list element in that result and reports through onDone whether the list's
 * items moved in the requested direction.
 */
package app.automation

import android.webkit.WebView
import app.pages.PageStore
import app.bluetooth.PluginHandler as WebPageTool
import app.automation.ScreenControlTask as PageTask
import app.automation.TimeBudget as PageRequest
import android.os.Handler
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/** 按 mode 分派的回调：0、1 继续网页读取流程，2 校验滚动是否生效。*/
class ScrollVerifyTask : (Any?) -> Unit {
    val mode: Int
    /**
     * Fields change meaning with mode; state is typed Serializable because it holds an
     * AtomicBoolean in modes 0 and 1 and a File in mode 2.
     */
    val owner: Any?
    val state: Serializable
    val response: Any?
    val text: String
    val source: Any?
    val subject: Any?
    val detail: Any?

    constructor(
        owner: WebPageTool,
        source: PageStore?,
        subject: PageRequest,
        response: MethodChannel.Result,
        text: String,
        detail: String,
        state: AtomicBoolean
    ) {
        // The store may be null here, and subject is the request handed on to PageTask.
        mode = 1
        this.owner = owner
        this.state = state
        this.response = response
        this.text = text
        this.source = source
        this.subject = subject
        this.detail = detail
    }

    constructor(
        owner: WebPageTool,
        state: AtomicBoolean,
        subject: WebView,
        text: String,
        response: MethodChannel.Result,
        detail: String,
        source: PageStore
    ) {
        mode = 0
        this.owner = owner
        this.state = state
        this.subject = subject
        this.text = text
        this.response = response
        this.detail = detail
        this.source = source
    }

    constructor(
        owner: Map<*, *>,
        state: File,
        subject: ScreenElement,
        text: String,
        detail: (Map<String, Any?>, Any?) -> Unit,
        response: Map<String, Any?>,
        source: ScreenSnapshot
    ) {
        // Here owner holds the "path" of a temporary file, state the directory it may be deleted
        // from, text the scroll direction, detail the completion callback and response the result
        // to extend.
        mode = 2
        this.owner = owner
        this.state = state
        this.subject = subject
        this.text = text
        this.detail = detail
        this.response = response
        this.source = source
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val tool = owner as WebPageTool
                val finished = state as AtomicBoolean
                val webView = subject as WebView
                val result = response as MethodChannel.Result
                val extra = detail as String
                val store = source as PageStore
                val allowed = p1 as Boolean
                (tool.tertiary as Handler).post(WebViewTask(finished, allowed, webView, text, tool, result, extra, store))
            }

            1 -> {
                val tool = owner as WebPageTool
                val finished = state as AtomicBoolean
                val result = response as MethodChannel.Result
                val store = source as PageStore?
                val request = subject as PageRequest
                val extra = detail as String
                // When p1 is false, the request ends with URL_NOT_ALLOWED and a message saying
                // that only public HTTPS pages can be read.
                if (!(p1 as Boolean)) {
                    tool.finishWithError(finished, result, "URL_NOT_ALLOWED", "只能读取公开的 HTTPS 网页")
                } else {
                    (tool.tertiary as Handler).post(PageTask(tool, store, request, result, text, extra, finished))
                }
            }

            else -> {
                val arguments = owner as Map<*, *>
                val directory = state as File
                val before = subject as ScreenElement
                val onDone = detail as (Map<String, Any?>, Any?) -> Unit
                val baseResult = response as Map<String, Any?>
                val snapshot = source as ScreenSnapshot
                val checked = p1 as Map<*, *>

                // 只删除目标目录下一级子目录中的临时文件
                val file = File(arguments["path"] as String).canonicalFile
                if (file.parentFile?.parentFile == directory) {
                    file.delete()
                }
                // Entries that are not maps or that have no string id are dropped; a missing
                // elements list gives no ids.
                val elementIds = (checked["elements"] as? List<*>)
                    ?.mapNotNull { (it as? Map<*, *>)?.get("id") as? String }
                    ?: emptyList()
                // Exactly one of the resolved elements must be a list; none or several give null,
                // and the scroll then counts as unverified.
                val list = elementIds
                    .mapNotNull { snapshot.elementsById[it] }
                    .singleOrNull { it.kind.label == "列表" }
                val verified = checked["status"] == "available" &&
                    checked["truncated"] != true &&
                    list != null &&
                    verifyMovement(before.items, list.items, text)
                // Returns the base result with scrollVerified added and null as the second
                // argument.
                onDone(baseResult + mapOf("scrollVerified" to verified), null)
            }
        }
    }

    companion object {
        /** 比对滚动前后同一节点的位置，判断列表是否按方向整体移动。*/
        private fun verifyMovement(before: List<ItemPosition>, after: List<ItemPosition>, direction: String): Boolean {
            // Keys seen more than once before the scroll, or with no single match after it, are
            // dropped. Any direction other than up or down counts as horizontal. The other axis
            // may drift at most 0.04, and the delta is taken on the scroll axis.
            val deltas = before.groupBy { it.key }
                .filter { it.value.size == 1 }
                .values
                .mapNotNull { group ->
                    val item = group.single()
                    val match = after.filter { it.key == item.key }.singleOrNull()
                    if (match == null) {
                        null
                    } else if (direction != "up" && direction != "down") {
                        if (abs(item.y - match.y) > 0.04) null else match.x - item.x
                    } else {
                        if (abs(item.x - match.x) > 0.04) null else match.y - item.y
                    }
                }
            // Deltas smaller than 0.015 or larger than 0.6 in size are ignored.
            val moves = deltas.filter { abs(it) in 0.015..0.6 }
            if (moves.size < 2) return false
            // up and left expect negative deltas; every other direction expects positive ones.
            val sign = if (direction != "up" && direction != "left") 1 else -1
            if (!moves.all { it * sign > 0.0 }) return false
            // For down, deltas 0.20, 0.22 and 0.01 keep 0.20 and 0.22, both positive with a spread
            // of 0.02, so the result is true; a third delta of 0.30 instead gives a spread of 0.10
            // and false.
            return moves.max() - moves.min() < 0.06
        }
    }
}

/** The browser bridge ends a request with an error code and message (PluginHandler.postLoad). */
private fun WebPageTool.finishWithError(finished: AtomicBoolean, result: MethodChannel.Result, code: String, message: String) =
    postLoad(finished, result, code, message)
