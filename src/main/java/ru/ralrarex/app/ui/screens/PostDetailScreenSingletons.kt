@file:Suppress("UNCHECKED_CAST")

package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances shared by the post detail screen.
object PostDetailScreenSingletons {

/**
 * The first argument is the group key Compose uses to identify this lambda across recompositions,
 * so keep it stable. false marks it untracked. The unchecked casts (suppressed file-wide) expose
 * RowScope, LazyItemScope or no receiver, plus Composer and the changed-flags Int.
 */
internal val lambda_1 = composableLambdaInstance(-2043007827, false, PostDetailScreenLambda1) as Function3<RowScope, Composer, Int, Unit>
internal val lambda_2 = composableLambdaInstance(2117922020, false, PostDetailScreenLambda2) as Function3<RowScope, Composer, Int, Unit>
internal val lambda_3 = composableLambdaInstance(88372046, false, PostDetailScreenLambda3) as Function3<LazyItemScope, Composer, Int, Unit>
internal val lambda_4 = composableLambdaInstance(-368655254, false, PostDetailScreenLambda4) as Function3<RowScope, Composer, Int, Unit>
internal val lambda_5 = composableLambdaInstance(-23827092, false, PostDetailScreenLambda5) as Function3<RowScope, Composer, Int, Unit>
/**
 * These two take no receiver, so they fit slots without a scope.
 */
internal val lambda_6 = composableLambdaInstance(-1679933327, false, PostDetailScreenLambda6) as Function2<Composer, Int, Unit>
internal val lambda_7 = composableLambdaInstance(-1507519246, false, PostDetailScreenLambda7) as Function2<Composer, Int, Unit>
}
