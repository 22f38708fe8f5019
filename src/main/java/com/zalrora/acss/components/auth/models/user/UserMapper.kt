package com.zalrora.acss.components.auth.models.user

import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO

class UserMapper {
    fun fromDto(userDTO: UserDTO) = with (userDTO) {
        UserEntity(
            id = id,
            login = login,
            position = position,
            name = name,
            photo = photo
        )
    }

    /**
     * The entity keeps no roles or blocked state, so a round trip always yields an empty role list
     * and isACSBlocked false.
     */
    fun toDTO(userEntity: UserEntity) = UserDTO(
        id = userEntity.id,
        login = userEntity.login,
        name = userEntity.name,
        photo = userEntity.photo,
        position = userEntity.position,
        roles = listOf(),
        isACSBlocked = false
    )
}
