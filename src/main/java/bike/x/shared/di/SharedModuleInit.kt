/*
 * Registers the shared layer's services, repositories and navigator as Koin singletons on a module
 * that the caller passes in. Each registration is a lambda that hands the resolving Koin scope
 * (`this`) and the definition parameters (`it`) to a factory or definition object, which builds
 * the instance. Koin runs these lambdas lazily on the first lookup of each type and caches the
 * result, so the order of registration does not decide the order of construction. The one
 * exception is the timer, whose implementation is built as soon as `invoke` runs and is shared by
 * two registrations.
 */
package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.RoutingNavigator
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
import org.koin.dsl.bind

/**
 * Because the object is a `(Module) -> Unit`, it can be called like a function on any Koin module,
 * and each call adds every binding below to that module.
 */
internal object SharedModuleInit : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Koin calls the lambda once, when `ActiveJourneysStateRepo` is first resolved, and keeps
        // the instance for later lookups. Forwarding the scope lets the definition resolve its own
        // dependencies from the same container.
        module.single<ActiveJourneysStateRepo> {
            SharedActiveJourneysStateRepoDefinition(this, it)
        }
        module.single<AxaLockService> {
            AxaLockServiceFactory(this, it)
        }
        module.single<FirestoreService> {
            FirestoreServiceFactory(this, it)
        }
        module.single<BeaconsService> {
            // A fresh `BeaconsServiceDefinition` is built inside the lambda and then invoked.
            // Since the lambda of a `single` runs once, that definition object is also used only
            // once.
            BeaconsServiceDefinition()(this, it)
        }
        module.single<BikesService> {
            BikesServiceDefinition()(this, it)
        }
        module.single<Bluetooth> {
            BluetoothDefinition()(this, it)
        }
        module.single<BluetoothMonitoringService> {
            BluetoothMonitoringServiceDefinition()(this, it)
        }
        module.single<BroadcastService> {
            BroadcastServiceDefinition()(this, it)
        }
        module.single<GeoParkingSpotService> {
            GeoParkingSpotServiceDefinition()(this, it)
        }
        // One navigator app-wide; the child navigators inject it as their parent RoutingNavigator.
        module.single<HomeRoutingNavigator> {
            SharedHomeRoutingNavigatorDefinition(this, it)
        } bind RoutingNavigator::class
        module.single<JourneysService> {
            SharedJourneysServiceDefinition(this, it)
        }
        module.single<KeysService> {
            KeysServiceFactory(this, it)
        }
        module.single<Links.Builder> {
            LinksBuilderFactory(this, it)
        }
        module.single<LocationMonitoringService> {
            LocationMonitoringServiceFactory(this, it)
        }
        module.single<LocationService> {
            LocationServiceFactory(this, it)
        }
        module.single<LocksService> {
            LocksServiceFactory(this, it)
        }
        module.single<MapService> {
            MapServiceFactory(this, it)
        }
        module.single<ParkingSpotsService> {
            ParkingSpotsServiceFactory(this, it)
        }
        module.single<PaymentConfigurationsService> {
            PaymentConfigurationsServiceFactory(this, it)
        }
        module.single<PaymentInfoService> {
            PaymentInfoServiceFactory(this, it)
        }
        module.single<PaymentService> {
            PaymentServiceFactory(this, it)
        }
        module.single<PermissionsService> {
            PermissionsServiceFactory(this, it)
        }
        module.single<PoolsService> {
            PoolsServiceFactory(this, it)
        }
        module.single<ReservationsService> {
            ReservationsServiceFactory(this, it)
        }
        module.single<SubscriptionPlansService> {
            SubscriptionPlansServiceFactory(this, it)
        }
        module.single<SubscriptionsService> {
            SubscriptionsServiceFactory(this, it)
        }
        // A single timer instance backs both the managed and the plain timer interface.
        val timerService: TimerServiceImpl = TimerServiceImpl()
        // `timerService` is created eagerly, while `invoke` runs, and not on first lookup. Calling
        // `invoke` on two different modules therefore yields two separate `TimerServiceImpl`
        // objects, one per module.
        module.single<TimerServiceManaged> {
            TimerServiceManagedFactory(timerService)(this, it)
        }
        module.single<TimerService> {
            // This factory receives the same `timerService` reference as the managed factory
            // above, so both interfaces are built around one shared timer state.
            TimerServiceFactory(timerService)(this, it)
        }
        module.single<UserAuthService> {
            UserAuthServiceFactory(this, it)
        }
        module.single<UsersService> {
            // `UsersServiceDefinition` follows the same pattern as the other definitions: it is
            // built and then invoked once, when `UsersService` is first resolved.
            UsersServiceDefinition()(this, it)
        }
    }
}
