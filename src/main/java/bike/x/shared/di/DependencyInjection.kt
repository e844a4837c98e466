package bike.x.shared.di

import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.ChatService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.KeysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocksService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import org.koin.core.KoinApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

private val sharedModule = module {
    // factoryOf builds a new AuthRepository on every injection, unlike the single definitions
    // below, which share one instance.
    factoryOf(::AuthRepository)
    
    // Infrastructure
    includes(platformModule)
    // ignoreUnknownKeys lets responses carry fields the models lack without failing decoding.
    // isLenient also accepts loosely formatted JSON, such as unquoted strings.
    single { Json { ignoreUnknownKeys = true; isLenient = true } }
    single { createHttpClient(get(), get()) }
    single { ApiRequestClient(get()) }
    singleOf(::AuthManager)
    
    // Services - Auth
    singleOf(::UserAuthServiceImpl) { bind<UserAuthService>() }

    // Services - API
    singleOf(::BikesServiceImpl) { bind<BikesService>() }
    singleOf(::JourneysServiceImpl) { bind<JourneysService>() }
    singleOf(::LocksServiceImpl) { bind<LocksService>() }
    singleOf(::ParkingSpotsServiceImpl) { bind<ParkingSpotsService>() }
    singleOf(::PaymentConfigurationsServiceImpl) { bind<PaymentConfigurationsService>() }
    singleOf(::PoolsServiceImpl) { bind<PoolsService>() }
    singleOf(::ReservationsServiceImpl) { bind<ReservationsService>() }
    singleOf(::SubscriptionPlansServiceImpl) { bind<SubscriptionPlansService>() }
    singleOf(::SubscriptionsServiceImpl) { bind<SubscriptionsService>() }
    
    // Services - Hardware & Signaling
    singleOf(::KeysServiceImpl) { bind<KeysService>() }
    singleOf(::AxaLockServiceImpl) { bind<AxaLockService>() }
    singleOf(::ChatServiceImpl) { bind<ChatService>() }
    singleOf(::GeoParkingSpotServiceImpl) { bind<GeoParkingSpotService>() }
    
    // Core Services
    single<PermissionsService> { PermissionsService(get()) }
    single<LocationService> {
        // The flag is read once, when the singleton is first resolved. The optional second
        // dependency is looked up only for the real implementation, and it may be absent.
        if (AppConfig.useMockServices) createMockLocationService() else LocationServiceImpl(get(), getOrNull())
    }
    singleOf(::BluetoothMonitoringServiceImpl) { bind<BluetoothMonitoringService>() }
}

/**
 * Each flag is captured by the definitions below and fixed for the life of the module. Calling
 * initMocks again with other values loads a new module.
 */
private fun mocksModule(isLoggedIn: Boolean, useMockLocation: Boolean, isLocationGranted: Boolean, isBluetoothGranted: Boolean): Module =
    module {
        single<AxaLockService> { MockAxaLockService() }
        single<BikesService> { MockBikesService() }
        single<BluetoothMonitoringService> { 
            object : BluetoothMonitoringService {
                /**
                 * Bluetooth availability mirrors the permission flag and never changes, because
                 * nothing keeps the mutable reference.
                 */
                override val isBluetoothAvailable: StateFlow<Boolean?> = MutableStateFlow(isBluetoothGranted)
                override val nearbyBikeIds: StateFlow<Set<String>> = MutableStateFlow(emptySet())
            }
        }
        single<ChatService> { MockChatService() }
        single<GeoParkingSpotService> { MockGeoParkingSpotService() }
        single<JourneysService> { MockJourneysService() }
        single<KeysService> { MockKeysService() }
        // When useMockLocation is false, no LocationService is registered here and the
        // sharedModule binding stays. That binding can still be a mock when
        // AppConfig.useMockServices is set.
        if(useMockLocation) {
            single<LocationService> { MockLocationService() }
        }
        single<LocksService> { MockLocksService() }
        single<ParkingSpotsService> { MockParkingSpotsService() }
        single<PaymentConfigurationsService> { MockPaymentConfigurationsService() }
        single<PermissionsService> {
            object : PermissionsService {
                override fun isLocationPermissionGranted(): Boolean = isLocationGranted
                /**
                 * The callback runs synchronously, before the request returns, with the fixed
                 * flag.
                 */
                override fun requestLocationPermission(callback: (Boolean) -> Unit) { callback(isLocationGranted) }
                override fun isBluetoothPermissionGranted(): Boolean = isBluetoothGranted
                override fun requestBluetoothPermission(callback: (Boolean) -> Unit) { callback(isBluetoothGranted) }
            }
        }
        single<PoolsService> { MockPoolsService() }
        single<ReservationsService> { MockReservationsService() }
        single<SubscriptionPlansService> { MockSubscriptionPlansService() }
        single<SubscriptionsService> { MockSubscriptionsService() }
        single<UserAuthService> { MockUserAuthService(isLoggedIn) }
    }

fun initKoin(platformDeclaration: KoinAppDeclaration = {}): KoinApplication =
    startKoin {
        // The shared app declaration runs first, so settings in platformDeclaration are applied
        // after it. The modules are registered after both.
        AndroidDependencyInjection.appDeclaration.invoke(this)
        platformDeclaration.invoke(this)
        // PlatformModuleFactory's module is loaded before sharedModule. sharedModule also includes
        // platformModule.
        modules(
            PlatformModuleFactory.createModule(),
            sharedModule,
        )
    }

fun initMocks(isLoggedIn: Boolean, useMockLocation: Boolean = true, isLocationGranted: Boolean = true, isBluetoothGranted: Boolean = true) {
    // Must run after initKoin, because loadKoinModules needs a started Koin context. Definitions
    // loaded here replace the sharedModule bindings of the same type, so every service listed in
    // mocksModule resolves to its mock from then on.
    loadKoinModules(mocksModule(isLoggedIn, useMockLocation, isLocationGranted, isBluetoothGranted))
}

// Unified Mock Implementations
private class MockUserAuthService(private val isLoggedIn: Boolean) : UserAuthService {
    /**
     * The session state stays NONE. Login status comes only from isAuthorized, which reports
     * isLoggedIn.
     */
    override val authSessionState = MutableStateFlow(AuthSessionState.NONE)
    override suspend fun sendOtp(email: String) = Result.success(Unit)
    override suspend fun verifyOtp(email: String, code: String) = Result.success(Unit)
    override suspend fun isAuthorized() = Result.success(isLoggedIn)
    /**
     * A refresh always reports success, so callers never take their token-failure path.
     */
    override suspend fun refreshAccessToken() = true
    override fun logout() {}
    /**
     * Fixed profile values. The picture is always null, so callers take their no-picture path.
     */
    override fun getUserEmail() = "demo@demo.example"
    override fun getUserName() = "Demo User"
    override fun getUserPicture() = null
    override fun getUserStripeCustomerId() = "cus_demo"
}

private class MockGeoParkingSpotService : GeoParkingSpotService { 
    override val nearbyParkingSpots = MutableStateFlow(emptyList<GeoParkingSpot>()) 
}

private class MockJourneysService : JourneysService { 
    override val journeys = MutableStateFlow(listOf(
        JourneyModel(
            id = 1,
            bikeId = 1,
            userId = "demo@demo.example",
            paymentId = "pay_1",
            startLocation = "Coast Plaza Mall",
            startLocationGPS = GpsCoordinate(latitude = 23.6385, longitude = 90.4618),
            endLocation = "Coast Plaza Mall",
            endLocationGPS = GpsCoordinate(latitude = 23.6407, longitude = 90.4614),
            sid = "sid_1",
            status = neqxsoft.com.bike.x.api.JourneyStatus.COMPLETE,
            startedAt = "2026-04-26T12:47:40.0Z",
            endedAt = "2026-04-26T13:47:40.0Z"
        ),
        JourneyModel(
            id = 2,
            bikeId = 4,
            userId = "demo@demo.example",
            paymentId = "pay_2",
            startLocation = "Coast Plaza Mall",
            startLocationGPS = GpsCoordinate(latitude = 23.6400, longitude = 90.4600),
            endLocation = "Coast Plaza Mall",
            endLocationGPS = GpsCoordinate(latitude = 23.6420, longitude = 90.4630),
            sid = "sid_2",
            status = neqxsoft.com.bike.x.api.JourneyStatus.COMPLETE,
            startedAt = "2026-04-25T12:47:40.0Z",
            endedAt = "2026-04-25T13:47:40.0Z"
        )
    ))
    /**
     * This is a mapped Flow, recomputed for each collector. Both seeded journeys are COMPLETE, so
     * it emits the same two items as journeys.
     */
    override val completedJourneys = journeys.map { list -> list.filter { it.status == neqxsoft.com.bike.x.api.JourneyStatus.COMPLETE } }
    /**
     * All filters and refresh are ignored. Any userId, bikeId or status returns both seeded
     * journeys.
     */
    override suspend fun getUserJourneys(
        refresh: Boolean,
        userId: String?,
        bikeId: Int?,
        status: neqxsoft.com.bike.x.api.JourneyStatus?
    ): Result<List<JourneyModel>> = Result.success(journeys.value)
}

private class MockKeysService : KeysService { 
    /**
     * The change flags stay false, so observers never receive a refresh signal.
     */
    override val keysChanged = MutableStateFlow(false) 
}

private class MockPaymentConfigurationsService : PaymentConfigurationsService { 
    override val paymentConfigurationsChanged = MutableStateFlow(false) 
}

private class MockPoolsService : PoolsService { 
    override val poolsChanged = MutableStateFlow(false) 
}

private class MockSubscriptionPlansService : SubscriptionPlansService { 
    override val subscriptionPlansChanged = MutableStateFlow(false) 
}

private class MockSubscriptionsService : SubscriptionsService { 
    override val subscriptionsChanged = MutableStateFlow(false) 
}

private class MockAxaLockService : AxaLockService {
    /**
     * Nothing writes to this list, and startScanning does nothing, so scans never find a lock.
     */
    private val _scannedLocks = MutableStateFlow<List<AxaLockInfo>>(emptyList())
    override val scannedLocks: StateFlow<List<AxaLockInfo>> = _scannedLocks
    override val connectionStatus: StateFlow<AxaLockConnectionStatus> = MutableStateFlow(AxaLockConnectionStatus.DISCONNECTED)
    override val userApps: StateFlow<List<AxaCldAppUserAppEntity>> = MutableStateFlow(emptyList())
    override fun startScanning() {}
    override fun stopScanning() {}
    /**
     * Every lock action reports false, and every query returns null or an empty list.
     */
    override suspend fun connectToLock(macAddress: String): Boolean = false
    override suspend fun lockBleLock(): Boolean = false
    override suspend fun unlockBleLock(): Boolean = false
    override suspend fun toggleLock(): Boolean = false
    override suspend fun getLockStatus(): AxaLockStatus? = null
    override fun disconnect() {}
    override suspend fun discoverUserApps(): List<AxaCldAppUserAppEntity> = emptyList()
    override suspend fun queryUserApps(): List<AxaCldAppUserAppEntity> = emptyList()
    override suspend fun queryAclCol(userAppId: String): List<AxaCldAppACLEntity> = emptyList()
    override suspend fun createGuestProfile(profileName: String): String? = null
    override suspend fun setProfileMode(userAppId: String, aclId: String, mode: AxaLockProfileMode): Boolean = false
    override suspend fun createBleKey(appACLId: String, aclId: String, name: String, mode: AxaLockGuestKeyMode): String? = null
    override suspend fun getBleKeyStr(keyId: String, mode: AxaLockGuestKeyMode): AxaCldAppKeyStrEntity? = null
    override suspend fun pushKeyToDevice(keyId: String, deviceId: Int): Boolean = false
    override suspend fun deleteBleKey(keyId: String): Boolean = false
}

private class MockBikesService : BikesService {
    /**
     * Seed data: bikes 3, 4 and 5 share one name and one position. Bike 2 is "Faulty" and bike 4
     * has 6% battery. Journey 2 refers to bike 4.
     */
    private val _bikes = MutableStateFlow<List<BikeModel>>(
        listOf(
            BikeModel(
                id = 1,
                name = "Station 1",
                status = "Available",
                battery = 85,
                lat = 23.6385,
                lng = 90.4618
            ),
            BikeModel(
                id = 2,
                name = "Station 2",
                status = "Faulty",
                battery = 20,
                lat = 23.6400,
                lng = 90.4600
            ),
            BikeModel(
                id = 3,
                name = "bike-3",
                status = "Available",
                battery = 100,
                lat = 23.6420,
                lng = 90.4630
            ),
            BikeModel(
                id = 4,
                name = "bike-3",
                status = "Available",
                battery = 6,
                lat = 23.6420,
                lng = 90.4630
            ),
            BikeModel(
                id = 5,
                name = "bike-3",
                status = "Available",
                battery = 79,
                lat = 23.6420,
                lng = 90.4630
            )
        )
    )

    override val bikes: StateFlow<List<BikeModel>> = _bikes

    override suspend fun getBikes(refresh: Boolean): Result<List<BikeModel>> {
        return Result.success(_bikes.value)
    }

    override suspend fun getBike(bikeId: Int): Result<BikeModel?> {
        // An unknown id, such as 6, gives success(null) rather than a failure.
        return Result.success(_bikes.value.find { it.id == bikeId })
    }

    /**
     * Create, update and delete echo success without touching _bikes, so the bikes flow never
     * changes.
     */
    override suspend fun createBike(bike: BikeModel): Result<BikeModel?> {
        return Result.success(bike)
    }

    override suspend fun updateBike(id: Int, bike: BikeModel): Result<BikeModel?> {
        return Result.success(bike)
    }

    override suspend fun deleteBike(id: Int): Result<Unit> {
        return Result.success(Unit)
    }
}

private class MockLocksService : LocksService {
    override val locks: StateFlow<List<LockModel>> = MutableStateFlow(emptyList())
    override suspend fun getLocks(forceRefresh: Boolean): Result<List<LockModel>> = Result.success(emptyList())
    /**
     * Single-item reads and all mutations fail, while the list calls succeed with an empty list.
     * Callers must handle the failure.
     */
    override suspend fun getLock(lockId: Int): Result<LockModel> = Result.failure(Exception("Not implemented"))
    override suspend fun createLock(lock: CreateLockRequest): Result<LockModel> = Result.failure(Exception("Not implemented"))
    override suspend fun updateLock(id: Int, lock: UpdateLockRequest): Result<LockModel> = Result.failure(Exception("Not implemented"))
    override suspend fun deleteLock(lockId: Int): Result<Unit> = Result.failure(Exception("Not implemented"))
    /**
     * success(null) means no lock is registered for the MAC address.
     */
    override suspend fun getLockByMacAddress(macAddress: String): Result<LockModel?> = Result.success(null)
}

private class MockParkingSpotsService : ParkingSpotsService {
    override val parkingSpots: StateFlow<List<ParkingSpotModel>> = MutableStateFlow(emptyList())
    override suspend fun getParkingSpots(forceRefresh: Boolean): Result<List<ParkingSpotModel>> = Result.success(emptyList())
    /**
     * As with locks, only the list calls succeed, and they return empty.
     */
    override suspend fun getParkingSpot(parkingSpotId: Int): Result<ParkingSpotModel> = Result.failure(Exception("Not implemented"))
    override suspend fun createParkingSpot(parkingSpot: ParkingSpotModel): Result<ParkingSpotModel> = Result.failure(Exception("Not implemented"))
    override suspend fun updateParkingSpot(id: Int, parkingSpot: ParkingSpotModel): Result<ParkingSpotModel> = Result.failure(Exception("Not implemented"))
    override suspend fun deleteParkingSpot(parkingSpotId: Int): Result<Unit> = Result.failure(Exception("Not implemented"))
    override suspend fun getParkingSpotsByPoolId(poolId: Int): Result<List<ParkingSpotModel>> = Result.success(emptyList())
}

private class MockReservationsService : ReservationsService {
    override val reservations: StateFlow<List<ReservationModel>> = MutableStateFlow(emptyList())
    override suspend fun getReservations(forceRefresh: Boolean): Result<List<ReservationModel>> = Result.success(emptyList())
    /**
     * Reservation lookups, creation and cancellation always fail. The list stays empty.
     */
    override suspend fun getReservation(id: Int): Result<ReservationModel> = Result.failure(Exception("Not implemented"))
    override suspend fun createReservation(parkingSpotId: Int, request: CreateReservationRequest): Result<ReservationModel> = Result.failure(Exception("Not implemented"))
    override suspend fun cancelReservation(id: Int): Result<Unit> = Result.failure(Exception("Not implemented"))
}
