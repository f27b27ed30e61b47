package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User

/**
 * Takes queryState and meState as states rather than values, so rows read the current query and
 * user when they compose.
 */
@Composable
private fun CommunitiesListContent(
    myCommunities: List<Community>,
    all: List<Community>,
    communities: List<Community>,
    queryState: MutableState<String>,
    meState: State<User?>,
    onOpenCommunity: (String) -> Unit,
) {
    LazyColumn {
        // The "my communities" section is shown only while no search query is entered
        if (myCommunities.isNotEmpty() && queryState.value.isBlank()) {
            item { with(CommunitiesMyCountHeader(myCommunities)) { invoke() } }
            // Keys share one namespace with the rows below; the "my-" prefix keeps them apart from
            // the bare ids there.
            items(
                myCommunities.size,
                key = { CommunitiesMyItemKey(myCommunities[it]) }
            ) { i ->
                with(CommunitiesItemContent(myCommunities, meState, onOpenCommunity)) { invoke(i) }
            }
            // The spacer appears only when communities exist beyond the user's own. This compares
            // against all, not the filtered list.
            if (all.size > myCommunities.size) {
                item { Box(Modifier.height(8.dp)) }
            }
        }
        items(
            communities.size,
            key = { CommunityIdKey(communities[it]) }
        ) { i ->
            with(CommunitiesItemContent(communities, meState, onOpenCommunity)) { invoke(i) }
        }
    }
}
