/*
 * Turns the logged-in user stream into a stream of that user's payment info read from Firestore.
 * For each user it builds a document ID, follows that document's snapshots, decodes them into
 * PaymentInfoData and wraps them in PaymentInfo. transformLatest cancels the previous user's
 * document stream when a new user arrives. Fetch and decode failures are logged and emitted as
 * null rather than ending the flow.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.PaymentInfo
import bike.x.shared.models.data.PaymentInfoData
import com.splendo.kaluga.logging.debug
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

 class PaymentInfoServiceImpl() : PaymentInfoService, KoinComponent {

    private val appVariant: AppVariant by lazy { get() }

    private val firestoreService: FirestoreService by lazy { get() }
    private val userAuthService: UserAuthService by lazy { get() }

    /**
     * This initializer runs at construction, so userAuthService is resolved through Koin at that
     * point.
     */
    override val currentPaymentInfo: Flow<PaymentInfo?> = userAuthService.loggedInUser.transformLatest{
        val documentId = it.uid + appVariant.paymentInfoPostfix
        val reference = FirestoreService.Category.PaymentInfo.document(documentId)
        val service = firestoreService
        try {
            service.fetchDocumentSnapshot(reference).map { snapshot ->
                // A snapshot that cannot be decoded yields null instead of ending the flow
                try {
                    snapshot.data<PaymentInfoData>().also { data ->
                        (data as? FirestoreIdentifiable)?.documentID = snapshot.id
                    }
                } catch (e: Exception) {
                    debug("Failed to decode ${snapshot.reference.path} $e")
                    null
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while setting up the snapshot flow reach here, and they
            // become a single null emission.
            debug("Failed to fetch document ${reference.path}")
            flowOf(null)
        }.let {
            emitAll(it.mapLatest{
                it?.let { PaymentInfo(it) }
            })
        }

    }
}
