package app.vgs.collect.core.storage

import android.content.Context
import android.os.Bundle
import android.util.Base64
import app.vgs.collect.core.request.state.InputField
import app.vgs.collect.core.storage.content.error.ErrorListener
import com.verygoodsecurity.vgscollect.view.InputFieldView as FieldView

/**
 * The fields bound to a request manager, and the files attached to its requests.
 */
class VgsStorage(context: Context, errorListener: ErrorListener) {
    private val views = ArrayList<FieldView>()
    private val files = ArrayList<VgsFile>()

    /**
     * A field is bound once; binding it again changes nothing.
     */
    fun addField(view: FieldView?) {
        if (view != null && view !in views) views.add(view)
    }

    fun fieldsContainer(): VgsStorage = this

    fun fields(): List<InputField> = views.map { InputField(it.fieldName, it.text.toString(), it.isValid) }

    fun files(): List<VgsFile> = files

    fun maxFileSize(): Long = MAX_FILE_SIZE

    fun resultHandler(): VgsStorage = this

    /**
     * A picked file: the result names the field it goes under ("field_name"), the file ("name") and
     * holds its bytes ("content"). A result without them attaches nothing.
     */
    fun handle(settings: Bundle) {
        val fieldName = settings.getString("field_name") ?: return
        val content = settings.getByteArray("content") ?: return
        files.add(VgsFile(fieldName, settings.getString("name") ?: fieldName, content))
    }

    /**
     * The body's share: each field's typed text, and each file's bytes in Base64, under their field
     * names; skipped fields or files are left out.
     */
    fun fieldsFor(skipFields: Boolean, skipFiles: Boolean): Map<String, Any> {
        val map = HashMap<String, Any>()
        if (!skipFields) fields().forEach { map[it.fieldName] = it.value }
        if (!skipFiles) files.forEach { map[it.fieldName] = Base64.encodeToString(it.content, Base64.NO_WRAP) }
        return map
    }

    fun clear() {
        views.clear()
        files.clear()
    }

    class VgsFile(val fieldName: String, val name: String, val content: ByteArray) {
        val size: Long
            get() = content.size.toLong()
    }

    companion object {
        const val MAX_FILE_SIZE = 20L * 1024 * 1024
    }
}
