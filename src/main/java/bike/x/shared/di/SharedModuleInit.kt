package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BeaconsService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.BroadcastService
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.KeysService
import bike.x.shared.service.LocationMonitoringService
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocksService
import bike.x.shared.service.MapService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentInfoService
import bike.x.shared.service.PaymentService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UsersService

import com.splendo.kaluga.bluetooth.Bluetooth
import com.splendo.kaluga.links.Links

import org.koin.core.module.Module

/**
 * Has the shape of a Koin module declaration (Module.() -> Unit), so this object can be passed
 * wherever such a lambda is expected. Each call registers every definition below on the given
 * module.
 */
internal object SharedModuleInit : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Koin resolves each get() when the definition is first requested, so declaration order
        // here does not matter. Dependencies must stay acyclic, though: JourneysService pulls in
        // FirestoreService, PaymentService and TimerService, so none of those may depend back on
        // it.
        module.single<ActiveJourneysStateRepo> {
            val journeyService: JourneysService = get<JourneysService>()
            val paymentConfigService: PaymentConfigurationsService = get<PaymentConfigurationsService>()
            ActiveJourneysStateRepo(journeyService = journeyService, paymentConfigurationsService = paymentConfigService)
        }
        module.single<AxaLockService> {
            AxaLockService()
        }
        module.single<FirestoreService> {
            FirestoreService()
        }
        module.single<BeaconsService> {
            val bluetooth: Bluetooth = get<Bluetooth>()
            BeaconsService(bluetooth = bluetooth)
        }
        module.single<BikesService> {
            BikesService()
        }
        // Only one Bluetooth instance exists, and BeaconsService gets it through get(). Beacons
        // and other consumers therefore share one Bluetooth handle.
        module.single<Bluetooth> {
            Bluetooth.Companion.invoke()
        }
        module.single<BluetoothMonitoringService> {
            val beaconsService: BeaconsService = get<BeaconsService>()
            BluetoothMonitoringService(beaconsService = beaconsService)
        }
        module.single<BroadcastService> {
            BroadcastService()
        }
        module.single<GeoParkingSpotService> {
            GeoParkingSpotService()
        }
        // Receives the same monitoring singletons as every other consumer, so whatever state the
        // navigator reads from them is shared app-wide.
        module.single<HomeRoutingNavigator> {
            val permissionsService: PermissionsService = get<PermissionsService>()
            val bluetoothMonitoringService: BluetoothMonitoringService = get<BluetoothMonitoringService>()
            val locationMonitoringService: LocationMonitoringService = get<LocationMonitoringService>()
            HomeRoutingNavigator(permissionsService = permissionsService, bluetoothMonitoringService = bluetoothMonitoringService, locationMonitoringService = locationMonitoringService)
        }
        module.single<JourneysService> {
            val firestore: FirestoreService = get<FirestoreService>()
            val paymentService: PaymentService = get<PaymentService>()
            val timerService: TimerService = get<TimerService>()
            JourneysService(firestore = firestore, paymentService = paymentService, timerService = timerService)
        }
        module.single<KeysService> {
            KeysService()
        }
        // One builder is shared by every consumer, not created per request.
        module.single<Links.Builder> {
            Links.Companion.getBuilder()
        }
        module.single<LocationMonitoringService> {
            LocationMonitoringService()
        }
        module.single<LocationService> {
            LocationService()
        }
        module.single<LocksService> {
            LocksService()
        }
        module.single<MapService> {
            MapService()
        }
        module.single<ParkingSpotsService> {
            ParkingSpotsService()
        }
        module.single<PaymentConfigurationsService> {
            val firestoreService: FirestoreService = get<FirestoreService>()
            PaymentConfigurationsService(firestoreService = firestoreService)
        }
        module.single<PaymentInfoService> {
            PaymentInfoService()
        }
        module.single<PaymentService> {
            PaymentService()
        }
        module.single<PermissionsService> {
            PermissionsService()
        }
        module.single<PoolsService> {
            PoolsService()
        }
        module.single<ReservationsService> {
            ReservationsService()
        }
        module.single<SubscriptionPlansService> {
            SubscriptionPlansService()
        }
        module.single<SubscriptionsService> {
            val firestore: FirestoreService = get<FirestoreService>()
            val paymentService: PaymentService = get<PaymentService>()
            val subscriptionPlansService: SubscriptionPlansService = get<SubscriptionPlansService>()
            SubscriptionsService(firestore = firestore, paymentService = paymentService, subscriptionPlansService = subscriptionPlansService)
        }
        // A single timer instance backs both the managed and the plain timer interface.
        val impl: TimerServiceImpl = TimerServiceImpl()
        module.single<TimerServiceManaged> {
            impl
        }
        module.single<TimerService> {
            impl
        }
        module.single<UserAuthService> {
            UserAuthService()
        }
        module.single<UsersService> {
            val firestoreService: FirestoreService = get<FirestoreService>()
            UsersService(firestoreService = firestoreService)
        }
    }
}
