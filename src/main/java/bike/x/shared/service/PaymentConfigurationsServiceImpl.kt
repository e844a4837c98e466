/*
 * Streams the active payment configurations of one subscription plan from Firestore. The plan's
 * PaymentConfiguration query is narrowed to ACTIVE documents, and its snapshot flow is decoded
 * document by document into PaymentConfigurationData. Each decoded list is then wrapped into
 * PaymentConfiguration models, and mapLatest drops an in-progress wrap when a newer snapshot
 * arrives.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PaymentConfigurationsServiceImpl : PaymentConfigurationsService, KoinComponent {

    private val firestoreService: FirestoreService by lazy { getKoin().get<FirestoreService>() }

    override fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>> {
        return firestoreService.run {
            // A failure in the snapshot stream is only logged by catch, after which the flow
            // completes without rethrowing, so collectors see no error.
            queryDocumentByState(
                FirestoreService.Category.PaymentConfiguration(subscriptionPlanId).query(),
                DocumentState.ACTIVE
            ).snapshots
                .catch { debug("Failed to fetch collection: $it") }
                .map { querySnapshot ->
                    // Documents that no longer exist or fail to decode are skipped
                    querySnapshot.documents.mapNotNull { document ->
                        if (document.exists) {
                            try {
                                // documentID is set only when the decoded value implements
                                // FirestoreIdentifiable, so the model keeps the Firestore id.
                                document.data<PaymentConfigurationData>().also {
                                    (it as? FirestoreIdentifiable)?.documentID = document.id
                                }
                            } catch (e: Exception) {
                                debug("Failed to decode ${document.reference.path} $e")
                                null
                            }
                        } else {
                            debug("Document ${document.id} doesn't exists anymore")
                            null
                        }
                    }
                }
        }.mapLatest { it.map { PaymentConfiguration(it) } }
    }
}
