/*
 * Checks that Robolectric starts the application class named in the manifest and that its startup
 * registered the instance, set appContext and initialised Paper. Paper is probed by writing a
 * value to the default book and reading it back.
 */
package com.cysavio.classes

import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RalmedexApplicationTest {

    @Test
    fun startsFromTheManifestAndSetsItsContext() {
        val app = ApplicationProvider.getApplicationContext<RalmedexApplication>()
        // getInstance must return the same object that the framework created.
        assertSame(app, RalmedexApplication.getInstance())
        assertEquals(app.getString(R.string.text_generic_error),
            RalmedexApplication.appContext.getString(R.string.text_generic_error))
        // Paper was initialised, so the default book can be written and read
        Paper.book().write("probe", 7)
        assertEquals(7, Paper.book().read<Int>("probe"))
    }
}
